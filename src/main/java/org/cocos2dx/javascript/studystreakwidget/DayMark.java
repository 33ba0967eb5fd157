/*
 * Per-day marks stored as integer codes in the saved status list; fromCode maps a stored code
 * back, and the two predicates separate days that count as studied from days that only keep the
 * streak alive.
 */
package org.cocos2dx.javascript.studystreakwidget;

enum DayMark {
    NoStudy(0),
    Studied(1),
    RecoveryUsed(2),
    AttendanceMigrated(3),
    Trophy(4),
    Star(5);

    private final int code;

    DayMark(int code) {
        this.code = code;
    }

    public boolean isStudiedDay() {
        switch (this) {
            default:
            case RecoveryUsed:
                return false;
            case Studied:
            case AttendanceMigrated:
            case Trophy:
            case Star:
                return true;
        }
    }

    /**
     * Unlike isStudiedDay, RecoveryUsed counts here; only NoStudy breaks the streak.
     */
    public boolean keepsStreak() {
        switch (this) {
            default:
                return false;
            case Studied:
            case AttendanceMigrated:
            case Trophy:
            case Star:
            case RecoveryUsed:
                return true;
        }
    }

    public static DayMark fromCode(int code) {
        for (DayMark m : values()) if (m.code == code) return m;
        return DayMark.NoStudy;
    }
}

/*
 * Snapshot the widgets render; forDate gives the no-streak state: NONE, zero days and one NoStudy
 * mark. The marks array is kept as passed, not copied.
 */
package org.cocos2dx.javascript.studystreakwidget;

import java.time.LocalDate;

class StreakState {
    public final StreakStatus status;
    public final int streakDays;
    public final DayMark[] dayMarks;
    public final LocalDate date;
    public StreakState(StreakStatus status, int streakDays, DayMark[] dayMarks, LocalDate date) {
        this.status = status;
        this.streakDays = streakDays;
        this.dayMarks = dayMarks;
        this.date = date;
    }

    public static StreakState forDate(LocalDate date) {
        return new StreakState(StreakStatus.NONE, 0, new DayMark[]{DayMark.NoStudy}, date);
    }
}

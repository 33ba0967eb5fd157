package org.cocos2dx.javascript.studystreakwidget;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;

abstract class StreakCalculator {
    /**
     * Counts from the newest mark backwards, stopping at the first mark that keeps the streak.
     */
    private static int countTrailingUnkept(List<DayMark> statuses) {
        int unkeptDays = 0;
        for (int i = statuses.size() - 1; i >= 0 && !statuses.get(i).keepsStreak(); i--) {
            unkeptDays++;
        }
        return unkeptDays;
    }

    /**
     * Converts stored app data and the local time into widget state for the current streak day.
     */
    public static StreakState calculate(StreakPreferences preferences, ZonedDateTime localTime) {
        // from local time to streak-day
        int referenceHour = preferences.getReferenceHour();
        int referenceMinute = preferences.getReferenceMinute();
        LocalDate today = StreakTimeUtils.referenceDate(localTime, referenceHour, referenceMinute);
        LocalDate lastDayMarkDate = preferences.getSavedDate(today);
        int streakDays = preferences.getStreakDays();
        // Streak days since the last save. With the saved day at epoch day 10 and today at 12 this
        // gives 2, which means the streak is broken. A save dated after today (the clock moved
        // back) counts as a save today.
        int unkeptDays = Math.max(0, (int) ChronoUnit.DAYS.between(lastDayMarkDate, today));
        if (streakDays == 0 || unkeptDays > 1) {
            // streak is over; streak is failed; no need to calculate state
            return StreakState.forDate(today);
        }

        // Adds one NoStudy for each day since the save, so the last entry is today.
        List<DayMark> dayMarks = loadHistory(preferences, unkeptDays);
        // Recounted over the full history. For example, NoStudy yesterday and NoStudy today also
        // mean the streak is broken.
        unkeptDays = countTrailingUnkept(dayMarks);
        if (unkeptDays > 1) return StreakState.forDate(today);

        boolean isWithinWarningPeriod
                = isWithinWarningPeriod(preferences, localTime, referenceHour, referenceMinute);
        // The status depends only on today's mark.
        StreakStatus status = resolveStatus(dayMarks.get(dayMarks.size() - 1), isWithinWarningPeriod);

        // Keeps at most 6 marks; the weekly widget fills the seventh slot.
        return new StreakState(status, streakDays, takeLast(dayMarks, 6), today);
    }

    private static StreakStatus resolveStatus(DayMark dayMark, boolean isWithinWarningPeriod) {
        if (dayMark.isStudiedDay()) return StreakStatus.ACHIEVED;
        if (isWithinWarningPeriod) return StreakStatus.WARNING;
        return StreakStatus.NOT_ACHIEVED;
    }

    private static boolean isWithinWarningPeriod(
            StreakPreferences preferences,
            ZonedDateTime localTime,
            int referenceHour,
            int referenceMinute) {
        int warningPeriod = preferences.getWarningPeriod();
        ZonedDateTime nextRefTime =
                StreakTimeUtils.nextReferenceTime(localTime, referenceHour, referenceMinute);
        // Inclusive. The period begins exactly warningPeriod minutes before the next reference
        // time.
        return ChronoUnit.MINUTES.between(localTime, nextRefTime) <= warningPeriod;
    }

    private static List<DayMark> loadHistory(StreakPreferences preferences, int unkeptDays) {
        // dayMarks: saved study statuses
        var dayMarks = preferences.getStatuses();
        // if some days are not marked, consider them as failed
        dayMarks.addAll(Collections.nCopies(unkeptDays, DayMark.NoStudy));
        return dayMarks;
    }

    private static DayMark[] takeLast(List<DayMark> dayMarks, int n) {
        int fromIndex = Math.max(0, dayMarks.size() - n);
        int toIndex = dayMarks.size();
        return dayMarks.subList(fromIndex, toIndex).toArray(new DayMark[0]);
    }
}

/*
 * Maps a moment to its streak day, where days turn over at the reference time instead of at
 * midnight.
 */
package org.cocos2dx.javascript.studystreakwidget;

import java.time.LocalDate;
import java.time.ZonedDateTime;

abstract class StreakTimeUtils {
    public static ZonedDateTime nextReferenceTime(ZonedDateTime now, int refHour, int refMinute) {
        ZonedDateTime refTime = now.withHour(refHour).withMinute(refMinute);
        if (refTime.isBefore(now)) refTime = refTime.plusDays(1);
        return refTime;
    }

    /**
     * If the next turnover is still today, today's turnover has not come yet, so the streak day is
     * yesterday. With a 04:00 turnover, 02:30 on the 10th gives the 9th and 10:00 on the 10th
     * gives the 10th.
     */
    public static LocalDate adjustForRollover(ZonedDateTime now, ZonedDateTime nextRefTime) {
        LocalDate nowDate = now.toLocalDate();
        LocalDate nextRefDate = nextRefTime.toLocalDate();
        if (nowDate.isEqual(nextRefDate)) nowDate = nowDate.minusDays(1);
        return nowDate;
    }

    public static LocalDate referenceDate(
            ZonedDateTime nowDateTime, int referenceHour, int referenceMinute) {
        ZonedDateTime nextRefTime =
                StreakTimeUtils.nextReferenceTime(nowDateTime, referenceHour, referenceMinute);
        return StreakTimeUtils.adjustForRollover(nowDateTime, nextRefTime);
    }
}

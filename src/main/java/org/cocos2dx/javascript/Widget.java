/*
 * Static bridge to the study streak widget manager, holding the application context passed to
 * init. Every method except getWidgetAvailability needs that context and, before init, returns
 * false or does nothing.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.javascript.studystreakwidget.StudyStreakWidgetManager;

public class Widget {
    private static Context applicationContext;

    public static void init(Context applicationContext) {
        Widget.applicationContext = applicationContext;
    }

    /**
     * Reports true on every call, with no device or context check.
     */
    public static boolean getWidgetAvailability() {
        return true;
    }

    public static boolean isStreakWidgetInstalled() {
        if (Widget.applicationContext == null) {
            return false;
        }

        // Daily and weekly counts are summed, so one widget of either kind makes this return true.
        var streakWidgetCount = StudyStreakWidgetManager.getDailyStreakWidgetCount(Widget.applicationContext)
                + StudyStreakWidgetManager.getWeeklyStreakWidgetCount(Widget.applicationContext);
        return streakWidgetCount > 0;
    }

    public static void installDailyStreakWidget() {
        if (Widget.applicationContext == null) {
            return;
        }

        StudyStreakWidgetManager.installDailyStreakWidget(Widget.applicationContext);
    }

    public static void updateStreakWidgetWithStreakDays(int streakDays,
                                                        String lastUpdateDate,
                                                        int todayLearningSeconds,
                                                        int todayTestSeconds,
                                                        int weekStreakDays,
                                                        int theDayOfWeek) {
        if (Widget.applicationContext == null) {
            return;
        }

        // All six values pass through unchanged; no range or date-format check is made here.
        StudyStreakWidgetManager.updateStreakData(
                Widget.applicationContext,
                streakDays,
                lastUpdateDate,
                todayLearningSeconds,
                todayTestSeconds,
                weekStreakDays,
                theDayOfWeek
        );
    }
}

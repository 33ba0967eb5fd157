/*
 * Entry points for the app and for the refresh machinery: updateStreakData saves a snapshot and
 * refreshes, and updateWidget broadcasts an update to each provider, which lands in
 * BaseStreakWidgetProvider.onUpdate. Between saves, two one-shot alarms and a 15-minute periodic
 * job keep the widgets current. One alarm fires at the next turnover and the other at the start of
 * the warning window. The alarm receiver and the worker reschedule the alarms before each refresh.
 */
package org.cocos2dx.javascript.studystreakwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

public class StudyStreakWidgetManager {
    private static final int OPEN_APP_REQUEST_CODE = 100;
    /**
     * Distinct request codes keep the turnover and warning alarms as two separate pending intents;
     * reusing a code replaces that alarm.
     */
    private static final int REF_ALARM_REQUEST_CODE = 0;
    private static final int WARN_ALARM_REQUEST_CODE = 1;

    public static int getDailyStreakWidgetCount(Context context) {
        ComponentName componentName = new ComponentName(context, DailyStudyStreakWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(componentName).length;
    }

    public static int getWeeklyStreakWidgetCount(Context context) {
        ComponentName componentName = new ComponentName(context, WeeklyStudyStreakWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(componentName).length;
    }

    public static void installDailyStreakWidget(Context context) {
        ComponentName componentName = new ComponentName(context, DailyStudyStreakWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.requestPinAppWidget(componentName, null, null);
    }

    /**
     * Both widgets share request code 100, but the name in the URI data makes their intents, and
     * so their pending intents, distinct.
     */
    static PendingIntent makeOnClickPendingIntent(Context context, String widgetName) {
        Intent msgIntent = new Intent(Intent.ACTION_VIEW);
        msgIntent.setData(Uri.parse("sayvoca://mainActivity?msgType=widgets&name=" + widgetName));
        return PendingIntent.getActivity(context, OPEN_APP_REQUEST_CODE, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A one-shot wake-up alarm that fires even in idle mode; the same request code and intent
     * replace any alarm set earlier.
     */
    private static void scheduleAlarm(Context context, int requestCode, ZonedDateTime time) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                new Intent(context, StudyStreakWidgetUpdateAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                time.toInstant().toEpochMilli(),
                pendingIntent);
    }

    public static void scheduleFixedTimeUpdate(Context context) {
        StreakPreferences preferences = new StreakPreferences(context);
        int referenceHour = preferences.getReferenceHour();
        int referenceMinute = preferences.getReferenceMinute();

        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime nextRefTime = StreakTimeUtils.nextReferenceTime(now, referenceHour, referenceMinute);

        // schedule update at next reference hour
        scheduleAlarm(context, REF_ALARM_REQUEST_CODE, nextRefTime.plusMinutes(1));

        // schedule update at next warning hour
        {
            int warningPeriod = preferences.getWarningPeriod();
            ZonedDateTime warningTime = nextRefTime.minusMinutes(warningPeriod);
            // With a 04:00 turnover and a 480-minute window the warning starts at 20:00; from that
            // moment on no warning alarm is set, as the window has already begun.
            if (now.isBefore(warningTime)) {
                scheduleAlarm(context, WARN_ALARM_REQUEST_CODE, warningTime.plusMinutes(1));
            }
        }
    }

    /**
     * WorkManager does not run periodic work more often than every 15 minutes.
     */
    private static final int WORK_INTERVAL_MIN = 15; // minutes
    public static void schedulePeriodicUpdate(Context context) {
        PeriodicWorkRequest updateRequest =
                new PeriodicWorkRequest.Builder(StudyStreakWidgetUpdateWorker.class, WORK_INTERVAL_MIN, TimeUnit.MINUTES)
                        .build();
        // Enqueuing under a unique name keeps a single periodic job however often this runs.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("StudyStreakWidgetUpdate", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, updateRequest);
    }

    public static void updateStreakData(
            Context context,
            int streakDays,
            String statuses,
            int recoveryAmount,
            int referenceHour,
            int referenceMinute,
            int warningPeriodMinutes) {
        // The saved date is the streak day of now under the new turnover time, stored as an epoch
        // day.
        if (!new StreakPreferences(context).saveStreak(
                streakDays,
                statuses,
                recoveryAmount,
                referenceHour,
                referenceMinute,
                warningPeriodMinutes,
                StreakTimeUtils.referenceDate(ZonedDateTime.now(), referenceHour, referenceMinute).toEpochDay())) {
            Log.d("Widget", "Failed to update streak status");
            return;
        }

        updateWidget(context);
    }

    static void updateWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Each provider gets its own broadcast with its widget ids, even when it has none.
        for (Class<?> provider : ListHelper.listOf(WeeklyStudyStreakWidgetProvider.class, DailyStudyStreakWidgetProvider.class)) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));

            Intent updateIntent = new Intent(context, provider);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(updateIntent);
        }
    }
}

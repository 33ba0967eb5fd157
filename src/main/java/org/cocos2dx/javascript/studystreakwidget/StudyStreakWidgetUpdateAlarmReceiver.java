/*
 * The alarms are one-shot, so each firing schedules the next turnover and warning alarms before
 * refreshing both widget types.
 */
package org.cocos2dx.javascript.studystreakwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StudyStreakWidgetUpdateAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StudyStreakWidgetManager.scheduleFixedTimeUpdate(context);
        StudyStreakWidgetManager.updateWidget(context);
    }
}

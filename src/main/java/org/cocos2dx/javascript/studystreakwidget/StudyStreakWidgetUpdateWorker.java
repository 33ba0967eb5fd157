/*
 * Periodic job that re-arms both alarms, replacing any pending ones, and refreshes every widget;
 * it reports success after each run.
 */
package org.cocos2dx.javascript.studystreakwidget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class StudyStreakWidgetUpdateWorker extends Worker {
    public StudyStreakWidgetUpdateWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Context appContext = getApplicationContext();

        StudyStreakWidgetManager.scheduleFixedTimeUpdate(appContext);
        StudyStreakWidgetManager.updateWidget(appContext);

        return ListenableWorker.Result.success();
    }
}

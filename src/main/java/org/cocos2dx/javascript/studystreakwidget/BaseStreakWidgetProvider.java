/*
 * Base for the two home-screen streak widgets: every update path ends in updateWidget, which reads
 * the saved streak through StreakPreferences, turns it into a StreakState with StreakCalculator
 * for the current time, and asks the subclass to build the RemoteViews. Subclasses supply the
 * layout through makeRemoteViews and a name through getName, which goes into the tap intent. They
 * share the status-to-drawable mapping and the orientation-aware size read here. onEnabled starts
 * the alarms and periodic work that keep the widgets current, and resize events and update
 * broadcasts each rebuild the affected widget.
 */
package org.cocos2dx.javascript.studystreakwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Size;
import android.widget.RemoteViews;

import java.time.ZonedDateTime;

abstract class BaseStreakWidgetProvider extends AppWidgetProvider {

    /**
     * NONE, NOT_ACHIEVED and WARNING share the placeholder fire; only ACHIEVED gets the finished
     * fire.
     */
    public int getFireIconId(StreakStatus status) {
        switch (status) {
            default:
            case NONE:
            case NOT_ACHIEVED:
            case WARNING:
                return R.drawable.home_ic_home_widget_fire_ph;
            case ACHIEVED:
                return R.drawable.home_ic_home_widget_fire_done;
        }
    }

    /**
     * NONE falls to the default disabled background; each other status has its own.
     */
    public int getBackgroundDrawableId(StreakStatus status) {
        switch (status) {
            default:
                return R.drawable.commons_widget_bg_disable;
            case ACHIEVED:
                return R.drawable.commons_widget_bg_enable;
            case NOT_ACHIEVED:
                return R.drawable.commons_widget_bg_failed;
            case WARNING:
                return R.drawable.commons_widget_bg_warning;
        }
    }

    abstract String getName();

    /**
     * Follows the launcher's size convention: landscape shows the widget at its max width and min
     * height, portrait at its min width and max height, both in dp. A missing key reads as 0.
     */
    public Size getWidgetSize(Context context, Bundle options) {
        boolean isLandscape
                = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return isLandscape
               ? new Size(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                          options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT))
               : new Size(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                          options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
    }

    abstract RemoteViews makeRemoteViews(Context context, StreakState streakState, Bundle options);

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The first widget of this kind starts the boundary alarms and the periodic refresh.
        StudyStreakWidgetManager.scheduleFixedTimeUpdate(context);
        StudyStreakWidgetManager.schedulePeriodicUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(
                context, appWidgetManager, appWidgetId, newOptions);

        // Rebuilds on resize so subclasses can switch layout at their size breakpoints.
        updateWidget(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(
            Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            // onUpdate carries no sizes, so each widget's current options are fetched to pick its
            // layout.
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            updateWidget(context, appWidgetManager, appWidgetId, options);
        }
    }

    public void updateWidget(
            Context context,
            AppWidgetManager appWidgetManager,
            int appWidgetId,
            Bundle options) {

        StreakPreferences preferences = new StreakPreferences(context);
        StreakState streakState = StreakCalculator.calculate(preferences, ZonedDateTime.now());

        RemoteViews views = makeRemoteViews(context, streakState, options);
        views.setContentDescription(
                R.id.widget_contents,
                String.valueOf(System.currentTimeMillis()));
        // The tap target opens the app with this widget's name in the link; see
        // makeOnClickPendingIntent.
        views.setOnClickPendingIntent(
                R.id.widget_contents,
                StudyStreakWidgetManager.makeOnClickPendingIntent(context, getName()));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}

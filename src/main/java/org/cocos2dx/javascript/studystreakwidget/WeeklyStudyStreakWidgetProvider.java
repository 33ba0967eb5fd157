/*
 * Builds the wide weekly widget: a row of seven day items, each with an icon for its DayMark and a
 * weekday label, plus the status background, the status image, the fire and the streak count.
 * Height picks the tall or short layout, and width decides whether the character image and the
 * item row are shown.
 */
package org.cocos2dx.javascript.studystreakwidget;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.RemoteViews;

import java.time.DayOfWeek;

public class WeeklyStudyStreakWidgetProvider extends BaseStreakWidgetProvider {
    public static final int HEIGHT_BREAK_POINT = 150;

    /**
     * Width breakpoints in dp; the short layout needs more width than the tall one before the
     * character is shown.
     */
    private static final int WIDTH_BREAK_POINT_SHORT = 370;
    private static final int WIDTH_BREAK_POINT_TALL = 330;

    @Override
    String getName() {
        return "weeklyWidget";
    }

    private int getStreakItemIconId(DayMark dayMark) {
        switch (dayMark) {
            default:
                return R.drawable.home_ic_home_widget_streak_5_ph;
            case Studied:
            case AttendanceMigrated:
                return R.drawable.home_ic_home_widget_streak_5_done;
            case RecoveryUsed:
                return R.drawable.home_ic_home_widget_streak_5_recovery;
            case Trophy:
                return R.drawable.home_ic_home_widget_streak_5_trophy;
            case Star:
                return R.drawable.home_ic_home_widget_streak_5_star;
        }
    }

    /**
     * The weekday label shows for NoStudy, Studied and AttendanceMigrated days and is hidden for
     * RecoveryUsed, Trophy and Star.
     */
    private boolean isShowDayString(DayMark dayMark) {
        switch (dayMark) {
            default:
                return true;
            case Studied:
            case AttendanceMigrated:
                return true;
            case RecoveryUsed:
                return false;
            case Trophy:
                return false;
            case Star:
                return false;
        }
    }

    private String getDayOfWeekString(Context context, DayOfWeek dayOfWeek) {
        switch (dayOfWeek) {
            case MONDAY:
                return context.getString(R.string.calendar_mon);
            case TUESDAY:
                return context.getString(R.string.calendar_tue);
            case WEDNESDAY:
                return context.getString(R.string.calendar_wed);
            case THURSDAY:
                return context.getString(R.string.calendar_thu);
            case FRIDAY:
                return context.getString(R.string.calendar_fri);
            case SATURDAY:
                return context.getString(R.string.calendar_sat);
            case SUNDAY:
                return context.getString(R.string.calendar_sun);
            default:
                return "";
        }
    }

    private int getBackgroundImgId(StreakStatus status) {
        switch (status) {
            default:
                return R.drawable.home_ic_home_widget_rec_bg_blank;
            case ACHIEVED:
                return R.drawable.home_ic_home_widget_rec_bg_done;
            case NOT_ACHIEVED:
                return R.drawable.home_ic_home_widget_rec_bg_failed;
            case WARNING:
                return R.drawable.home_ic_home_widget_rec_bg_warning;
        }
    }

    private RemoteViews makeItemRemoteView(Context context, DayMark dayMark, DayOfWeek dayOfWeek) {
        RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.daily_streak_item_widget);
        remoteView.setImageViewResource(R.id.elem_icon_zone, getStreakItemIconId(dayMark));
        remoteView.setTextViewText(R.id.day_of_week_txt,
                isShowDayString(dayMark) ? getDayOfWeekString(context, dayOfWeek) : "");
        return remoteView;
    }

    @Override
    RemoteViews makeRemoteViews(Context context, StreakState streakState, Bundle options) {
        Size widgetSize = getWidgetSize(context, options);
        boolean isTall = widgetSize.getHeight() >= HEIGHT_BREAK_POINT;
        // A 300x120 dp widget is short and narrower than 370, so both the character and the item
        // row are hidden; at 340x160 it is tall and wide enough for both.
        boolean isWideEnough = isTall
                               ? widgetSize.getWidth() >= WIDTH_BREAK_POINT_TALL
                               : widgetSize.getWidth() >= WIDTH_BREAK_POINT_SHORT;
        RemoteViews rv = new RemoteViews(
                context.getPackageName(),
                isTall ? R.layout.weekly_streak_widget : R.layout.weekly_streak_widget_short);

        rv.setViewVisibility(R.id.character, isWideEnough ? View.VISIBLE : View.INVISIBLE);
        // The tall layout always shows the row; the short one shows it only when it is wide
        // enough.
        rv.setViewVisibility(R.id.items_zone, (isTall || isWideEnough) ? View.VISIBLE : View.INVISIBLE);
        // Clears the container first so only the seven items added below appear.
        rv.removeAllViews(R.id.items_zone);
        for (int i = 0; i < 7; i++) {
            // StreakCalculator passes at most six marks and forDate passes one, so the later slots
            // are filled with NoStudy.
            DayMark dayMark =
                    i < streakState.dayMarks.length
                    ? streakState.dayMarks[i]
                    : DayMark.NoStudy;
            // Slot dayMarks.length - 1 is today; earlier slots step back and later ones step
            // forward, wrapping through the week. With six marks on a Wednesday, slot 0 is Friday,
            // slot 5 is Wednesday and slot 6 is Thursday.
            DayOfWeek dayOfWeek = streakState.date.getDayOfWeek()
                                          .minus(streakState.dayMarks.length - 1 - i);
            RemoteViews itemRemoteView = makeItemRemoteView(context, dayMark, dayOfWeek);
            rv.addView(R.id.items_zone, itemRemoteView);
        }

        rv.setImageViewResource(
                R.id.background,
                getBackgroundDrawableId(streakState.status));
        // The character view shows the status background image chosen by getBackgroundImgId.
        rv.setImageViewResource(R.id.character, getBackgroundImgId(streakState.status));
        rv.setImageViewResource(
                R.id.form_streak_icon,
                getFireIconId(streakState.status));
        rv.setTextViewText(R.id.streak_number, String.valueOf(streakState.streakDays));
        return rv;
    }
}

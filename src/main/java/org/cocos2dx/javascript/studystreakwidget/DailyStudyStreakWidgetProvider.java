/*
 * Builds the square daily widget: the layout is chosen by height, the streak count shrinks to fit
 * narrow widths, and the fire, background, character background and character images all follow
 * the streak status.
 */
package org.cocos2dx.javascript.studystreakwidget;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.util.TypedValue;
import android.widget.RemoteViews;

public class DailyStudyStreakWidgetProvider extends BaseStreakWidgetProvider {
    /**
     * Widths and heights here are in dp, matching the widget size options.
     */
    public static final int MIN_WIDTH = 150;
    public static final int HEIGHT_BREAK_POINT = 150;

    @Override
    String getName() {
        return "dailyWidget";
    }

    @Override
    RemoteViews makeRemoteViews(Context context, StreakState streakState, Bundle options) {
        Size widgetSize = getWidgetSize(context, options);
        // At 150 dp or more the tall layout is used; below it the short one.
        boolean isTall = widgetSize.getHeight() >= HEIGHT_BREAK_POINT;

        RemoteViews rv = new RemoteViews(
                context.getPackageName(),
                isTall ? R.layout.daily_streak_widget : R.layout.daily_streak_widget_short);

        rv.setTextViewText(R.id.streak_number, String.valueOf(streakState.streakDays));
        // Below 150 dp the 35 dp number scales with width: at 120 dp the scale is 0.8, giving 28
        // dp. At 150 dp or more the layout's own text size stays.
        if (widgetSize.getWidth() < MIN_WIDTH) {
            float scale = (widgetSize.getWidth() / (float) MIN_WIDTH);
            float baseDp = 35f;
            rv.setTextViewTextSize(R.id.streak_number, TypedValue.COMPLEX_UNIT_DIP, baseDp * scale);
        }

        // fire icon
        {
            rv.setImageViewResource(R.id.form_streak_icon, getFireIconId(streakState.status));
        }

        // widget background
        rv.setImageViewResource(
                R.id.background,
                getBackgroundDrawableId(streakState.status));
        // character background
        rv.setImageViewResource(
                R.id.background_img,
                getBackgroundImgId(streakState.status));
        // character
        rv.setImageViewResource(R.id.character, getCharacterImgId(streakState.status));
        return rv;
    }

    /**
     * NONE takes the ready background through the default branch.
     */
    private int getBackgroundImgId(StreakStatus status) {
        switch (status) {
            default:
                return R.drawable.home_ic_home_widget_square_bg_ready;
            case ACHIEVED:
                return R.drawable.home_ic_home_widget_square_bg_done;
            case NOT_ACHIEVED:
                return R.drawable.home_ic_home_widget_square_bg_failed;
            case WARNING:
                return R.drawable.home_ic_home_widget_square_bg_warning;
        }
    }

    /**
     * NONE takes the empty character through the default branch.
     */
    private int getCharacterImgId(StreakStatus status) {
        switch (status) {
            default:
                return R.drawable.home_ic_widget_square_empty;
            case ACHIEVED:
                return R.drawable.home_ic_widget_square_done;
            case NOT_ACHIEVED:
                return R.drawable.home_ic_widget_square_failed;
            case WARNING:
                return R.drawable.home_ic_widget_square_warning;
        }
    }
}

/*
 * Robolectric tests for the study streak home-screen widgets. They drive the Widget bridge and the
 * widget providers, then read back the drawn widget views, the sent broadcasts, the scheduled
 * alarms and the StreakState that StreakCalculator works out. Most tests bind widget ids with the
 * shadow AppWidgetManager, start an update, and run the main looper with idle() so that posted
 * redraws finish before the views are checked. The @Before method runs first in each test and
 * changes how the providers receive broadcasts. The last test builds StreakState straight from
 * saved preferences at fixed UTC times, so its status rules do not depend on the real clock.
 */
package org.cocos2dx.javascript.studystreakwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Widget;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StudyStreakWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AppWidgetManager; it holds the bound ids and gives back, through
     * getViewFor, the view drawn for each id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Puts only a minimum width and a maximum height in the options, so every other size key stays
     * unset. Returns id so the caller can keep it under a descriptive name.
     */
    private int bind(Class<?> provider, int id, int width, int height) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        return id;
    }

    @Before
    public void deliverWidgetBroadcastsOnlyToTheirProvider() {
        // Robolectric also hands an explicit broadcast to every receiver whose filter holds its
        // action; Android does not. The providers get a filter that matches nothing.
        for (ShadowApplication.Wrapper w : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            // Only the streak widget providers are re-registered; other receivers keep their
            // filters.
            if (w.broadcastReceiver instanceof BaseStreakWidgetProvider) {
                app.unregisterReceiver(w.broadcastReceiver);
                app.registerReceiver(w.broadcastReceiver, new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    /**
     * Runs the tasks that are due on the main looper now, without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource id that the ImageView's drawable was created from; the view must be an
     * ImageView or the cast fails.
     */
    private static int drawableOf(View root, int viewId) {
        return shadowOf(((ImageView) root.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    @Test
    public void widgetBridgeCountsAndPinsWidgets() {
        // Once AppActivity is set up, the bridge reports widgets as available and reports that no
        // streak widget is installed yet.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(Widget.getWidgetAvailability());
        assertFalse(Widget.isStreakWidgetInstalled());

        // With pin requests supported, installDailyStreakWidget leads to a bound daily widget, so
        // the daily count becomes 1.
        widgets.setRequestPinAppWidgetSupported(true);
        Widget.installDailyStreakWidget();
        assertEquals(1, StudyStreakWidgetManager.getDailyStreakWidgetCount(app));
        assertTrue(Widget.isStreakWidgetInstalled());

        // Clears the shadow's bound widgets. Binding only a weekly widget still makes
        // isStreakWidgetInstalled true, so the check covers both kinds.
        ShadowAppWidgetManager.reset();
        widgets.bindAppWidgetId(7, new ComponentName(app, WeeklyStudyStreakWidgetProvider.class));
        assertTrue(Widget.isStreakWidgetInstalled());
    }

    @Test
    public void streakUpdateRedrawsBothWidgetKinds() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // 120 wide by 200 high gives the tall layout with 28 text, and 200 by 100 gives the short
        // layout with 35 text.
        int tallNarrow = bind(DailyStudyStreakWidgetProvider.class, 1, 120, 200);
        int shortWide = bind(DailyStudyStreakWidgetProvider.class, 2, 200, 100);
        int weekly = bind(WeeklyStudyStreakWidgetProvider.class, 3, 400, 200);

        // Oldest first, today last: studied, studied, none, recovery, studied, studied today.
        Widget.updateStreakWidgetWithStreakDays(5, "[1,1,0,2,1,1]", 0, 4, 0, 480);
        // The redraw is posted, so the looper must run before getViewFor shows the new streak.
        idle();

        View tall = widgets.getViewFor(tallNarrow);
        assertEquals(R.layout.daily_streak_widget, tall.findViewById(R.id.streak_number).getSourceLayoutResId());
        assertEquals("5", text(tall, R.id.streak_number));
        assertEquals(28f, ((TextView) tall.findViewById(R.id.streak_number)).getTextSize(), 0.01f);
        // The last mark is 1 (studied today), so every daily drawable is the done version.
        assertEquals(R.drawable.home_ic_home_widget_fire_done, drawableOf(tall, R.id.form_streak_icon));
        assertEquals(R.drawable.commons_widget_bg_enable, drawableOf(tall, R.id.background));
        assertEquals(R.drawable.home_ic_home_widget_square_bg_done, drawableOf(tall, R.id.background_img));
        assertEquals(R.drawable.home_ic_widget_square_done, drawableOf(tall, R.id.character));

        View low = widgets.getViewFor(shortWide);
        assertEquals(R.layout.daily_streak_widget_short, low.findViewById(R.id.streak_number).getSourceLayoutResId());
        assertEquals(35f, ((TextView) low.findViewById(R.id.streak_number)).getTextSize(), 0.01f);

        View week = widgets.getViewFor(weekly);
        assertEquals("5", text(week, R.id.streak_number));
        assertEquals(R.drawable.home_ic_home_widget_rec_bg_done, drawableOf(week, R.id.character));
        ViewGroup items = week.findViewById(R.id.items_zone);
        // Seven cells: the six marks fill cells 0 to 5, oldest first with today in cell 5, and
        // cell 6 is tomorrow.
        assertEquals(7, items.getChildCount());
        // Today is worked out with the same 4 and 0 that the update received, so the labels still
        // match when the test runs between midnight and 04:00.
        LocalDate today = StreakTimeUtils.referenceDate(ZonedDateTime.now(), 4, 0);
        String[] labels = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        // DayOfWeek ordinals start at Monday = 0, which lines up with the labels array.
        assertEquals(labels[today.getDayOfWeek().ordinal()], text(items.getChildAt(5), R.id.day_of_week_txt));
        assertEquals(labels[today.plusDays(1).getDayOfWeek().ordinal()], text(items.getChildAt(6), R.id.day_of_week_txt));
        assertEquals("", text(items.getChildAt(3), R.id.day_of_week_txt));
        // Cell 3 holds the fourth mark, 2, which is the recovery day, so it shows the recovery
        // icon and has an empty label.
        assertEquals(R.drawable.home_ic_home_widget_streak_5_recovery, drawableOf(items.getChildAt(3), R.id.elem_icon_zone));
        // Cell 6 is tomorrow, which has no mark, so it shows the placeholder icon.
        assertEquals(R.drawable.home_ic_home_widget_streak_5_ph, drawableOf(items.getChildAt(6), R.id.elem_icon_zone));
    }

    @Test
    public void widgetTapOpensAppActivityThroughTheWidgetLink() {
        // No activity is set up here; updateWidget alone must attach the click intent to
        // widget_contents.
        int id = bind(WeeklyStudyStreakWidgetProvider.class, 4, 400, 200);
        StudyStreakWidgetManager.updateWidget(app);
        idle();

        widgets.getViewFor(id).findViewById(R.id.widget_contents).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("sayvoca://mainActivity?msgType=widgets&name=weeklyWidget", opened.getDataString());
        // The deep link has to resolve through the package manager to AppActivity, which shows
        // that the link's intent filter points there.
        assertEquals(AppActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    /**
     * Counts every update broadcast sent so far in the test. The total keeps growing, so the test
     * expects 2, then 4, then 6.
     */
    private int widgetUpdates() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) count++;
        }
        return count;
    }

    @Test
    public void alarmsAndPeriodicWorkRearmAndRedraw() {
        bind(DailyStudyStreakWidgetProvider.class, 5, 200, 200);
        // Both kinds enabled: the periodic work is replaced, not doubled.
        new DailyStudyStreakWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        new WeeklyStudyStreakWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        idle();
        // Enabling the two kinds leads to two update broadcasts, and the bound daily widget has
        // been drawn.
        assertEquals(2, widgetUpdates());
        assertTrue(widgets.getViewFor(5) != null);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The expected alarm is one minute after the next 04:00 reference time, in epoch minutes,
        // so seconds and milliseconds do not affect the match.
        long nextRef = StreakTimeUtils.nextReferenceTime(ZonedDateTime.now(), 4, 0).plusMinutes(1)
                .toInstant().toEpochMilli() / 60000;
        assertTrue(refAlarm(alarms, nextRef) != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // Moving the looper 15 minutes ahead adds two updates (2 to 4). Periodic work queued twice
        // would add more than two.
        assertEquals(4, widgetUpdates());

        // Firing the reference alarm adds two more updates (4 to 6), and an alarm must again be
        // scheduled in the expected minute.
        alarms.fireAlarm(refAlarm(alarms, nextRef));
        idle();
        assertEquals(6, widgetUpdates());
        assertTrue(refAlarm(alarms, nextRef) != null);
    }

    /**
     * Returns the first scheduled alarm whose trigger time falls in the given epoch minute, or
     * null. Integer division puts, for example, 60000 * N + 30000 ms in minute N.
     */
    private static ShadowAlarmManager.ScheduledAlarm refAlarm(ShadowAlarmManager alarms, long minute) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() / 60000 == minute) return alarm;
        }
        return null;
    }

    /**
     * Reads localTime as a UTC wall clock and saves the streak as of the reference date minus
     * savedDaysAgo, as an epoch day. A negative savedDaysAgo gives a save date after today.
     */
    private static StreakState state(String marks, int streakDays, int savedDaysAgo, String localTime) {
        ZonedDateTime now = ZonedDateTime.of(java.time.LocalDateTime.parse(localTime), ZoneId.of("UTC"));
        StreakPreferences preferences = new StreakPreferences(RuntimeEnvironment.getApplication());
        long savedAt = StreakTimeUtils.referenceDate(now, 4, 0).minusDays(savedDaysAgo).toEpochDay();
        preferences.saveStreak(streakDays, marks, 0, 4, 0, 480, savedAt);
        return StreakCalculator.calculate(preferences, now);
    }

    @Test
    public void calculatorWorksOutTheStatus() {
        assertEquals(StreakStatus.ACHIEVED, state("[1,1]", 2, 0, "2024-05-08T12:00").status);
        // Not studied today: a warning within 8 hours of the 04:00 boundary (inclusive), else not achieved.
        assertEquals(StreakStatus.NOT_ACHIEVED, state("[1,0]", 1, 0, "2024-05-08T19:59").status);
        // Today's day ends at 04:00 on 05-09. 20:00 is 480 minutes before that, which is inside
        // the window and gives a warning; 19:59 is 481 minutes before, which is outside it.
        assertEquals(StreakStatus.WARNING, state("[1,0]", 1, 0, "2024-05-08T20:00").status);
        // 02:00 on 05-09 comes before the 04:00 boundary, so it is still 05-08's day, and it is
        // 120 minutes before the end of that day.
        assertEquals(StreakStatus.WARNING, state("[1,0]", 1, 0, "2024-05-09T02:00").status);
        // A recovered today keeps the streak but is not achieved.
        assertEquals(StreakStatus.NOT_ACHIEVED, state("[1,2]", 2, 0, "2024-05-08T12:00").status);
        // Saved yesterday: today is filled with NoStudy and the streak still counts.
        StreakState nextDay = state("[1,1]", 2, 1, "2024-05-08T12:00");
        assertEquals(StreakStatus.NOT_ACHIEVED, nextDay.status);
        // The two saved marks plus the NoStudy mark added for today give three marks.
        assertEquals(3, nextDay.dayMarks.length);
        // Saved on a later day, as after the clock moved back: read as saved today.
        assertEquals(StreakStatus.ACHIEVED, state("[1,1]", 2, -1, "2024-05-08T12:00").status);
        // Broken: two unkept days, a save two days back, or no streak at all.
        assertEquals(StreakStatus.NONE, state("[1,0,0]", 3, 0, "2024-05-08T12:00").status);
        assertEquals(StreakStatus.NONE, state("[1,1]", 2, 2, "2024-05-08T12:00").status);
        assertEquals(StreakStatus.NONE, state("[1]", 0, 0, "2024-05-08T12:00").status);
        // Only the last six marks are kept.
        assertEquals(6, state("[1,1,1,1,1,1,1,1]", 8, 0, "2024-05-08T12:00").dayMarks.length);
    }
}

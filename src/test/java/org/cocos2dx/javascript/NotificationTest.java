/*
 * Schedules two local notifications, one and two hours ahead, and checks that each gets an alarm.
 * It then fires the earliest alarm and checks that this posts one notification with that alarm's
 * title and text.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    @Test
    public void scriptSchedulesNotificationsAndTheAlarmPostsThem() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Notification.scheduleLocalNotification(7, now + 3_600_000, "Study time", "Words wait");
        Notification.scheduleLocalNotification(8, now + 7_200_000, "Review", "Ten words are due");

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The earliest alarm is the one-hour one, 3,600,000 ms after now.
        assertEquals(now + 3_600_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Only the earliest alarm fires. Idling the main looper lets its handling post before the
        // check, so exactly one notification is posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        List<android.app.Notification> posted =
                shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Study time", posted.get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Words wait", posted.get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}

package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Test
    public void bootSchedulesFutureNotificationsOnceAndTheAlarmPostsThem() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long soon = now + 3_600_000, later = now + 7_200_000;
        // A past one, a future one with its adjacent duplicate, another future one, and an
        // equal time that is not adjacent to its twin.
        String saved = "[{\"id\":1,\"timestamp\":" + (now - 60_000) + ",\"title\":\"old\"},"
                + "{\"id\":2,\"timestamp\":" + soon + ",\"title\":\"Study time\",\"message\":\"Words wait\"},"
                + "{\"id\":3,\"timestamp\":" + soon + ",\"title\":\"dup\"},"
                + "{\"id\":4,\"timestamp\":" + later + ",\"title\":\"later\"},"
                + "{\"id\":5,\"timestamp\":" + soon + ",\"title\":\"again\"}]";
        app.getSharedPreferences("local_notifications", Context.MODE_PRIVATE).edit()
                .putString("notifications", saved).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        long[] times = scheduled.stream().mapToLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs).sorted().toArray();
        assertEquals(soon, times[0]);
        assertEquals(soon, times[1]);
        assertEquals(later, times[2]);

        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0) == 2) alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<android.app.Notification> posted =
                shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Study time", posted.get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Words wait", posted.get(0).extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}

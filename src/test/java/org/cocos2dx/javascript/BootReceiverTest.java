/*
 * Checks that a boot broadcast reschedules saved local notifications. Five are saved, every alarm
 * is cleared as a reboot would, then ACTION_BOOT_COMPLETED is sent and the alarms the receiver
 * sets are collected by the id extra of their intents. Past id 1 is skipped, and id 3 is dropped
 * as a same-time entry right after id 2. Id 4 comes back at its moved time, and id 5 is kept
 * although its time equals id 2's, since id 4 sits between them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Test
    public void bootSchedulesFutureNotificationsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long soon = now + 3_600_000, later = now + 7_200_000;
        // A past one, a future one with its adjacent duplicate, another future one (saved first at
        // the duplicate's time, then moved later in place), and an equal time that is not adjacent
        // to its twin.
        Notification.scheduleLocalNotification(1, now - 60_000, "old", "");
        Notification.scheduleLocalNotification(2, soon, "Study time", "Words wait");
        Notification.scheduleLocalNotification(3, soon, "dup", "");
        Notification.scheduleLocalNotification(4, soon, "later", "");
        Notification.scheduleLocalNotification(5, soon, "again", "");
        Notification.scheduleLocalNotification(4, later, "later", "");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // getNextScheduledAlarm removes each alarm it returns, so the loop empties the schedule.
        while (alarms.getNextScheduledAlarm() != null) {
            // the reboot clears every alarm
        }
        assertNull(alarms.peekNextScheduledAlarm());

        // setPackage makes the broadcast explicit to this app so its receiver gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Map<Integer, Long> scheduled = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Reads the id extra from each alarm's saved PendingIntent intent; a missing id would
            // read as 0.
            scheduled.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", 0), alarm.getTriggerAtMs());
        }
        assertEquals(Map.of(2, soon, 4, later, 5, soon), scheduled);
    }
}

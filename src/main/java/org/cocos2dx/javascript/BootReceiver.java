package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Re-registers saved local notifications after the device boots, since scheduled alarms do not
 * survive a restart.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootReceiver", "boot completed");
        // get saved local notifications
        ArrayList<Notification.LocalNotificationEntity> localNotifications = Notification.getNotifications(context);
        // filter out past or already scheduled localNotifications
        long now = new Date().getTime();
        long previous_timestamp = 0;
        for (Notification.LocalNotificationEntity item: localNotifications) {
            // Duplicates are caught only against the last scheduled item, so equal timestamps are
            // skipped only when adjacent in the list.
            if (previous_timestamp == item.timestamp ||
                    now >= item.timestamp) {
                // previous local notification at same datetime will be scheduled
                // or current local notification at past datetime becomes obsolete
                continue;
            }

            Notification.schedule(context, item);
            Log.d("BootReceiver", "re-scheduled localNotificationEntity: " + item.id + " at " + item.timestamp);
            // Set only after scheduling, so skipped past items never mask a later one.
            previous_timestamp = item.timestamp;
        }
    }
}

/*
 * scheduleLocalNotification rewrites the saved list and sets an AlarmManager alarm. When the alarm
 * fires, Receiver posts the notification under the entry's id. getNotifications reads the list
 * back, and schedule sets an alarm from any entry, so the saved list can be used to set its alarms
 * again. The list and the alarms are both keyed by id: saving an id again replaces its entry and
 * its alarm.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Local notifications saved by the script side: a JSON array of {id, timestamp, title, message}
 * under "notifications" in the "local_notifications" preferences, in the order they were saved.
 */
public class Notification {
    /**
     * Channel id of every posted notification. The channel's visible name is the app name.
     */
    private static final String CHANNEL_ID = "local_notifications";

    /**
     * One saved notification. timestamp is the alarm time in wall-clock milliseconds, as
     * RTC_WAKEUP reads it.
     */
    public static class LocalNotificationEntity {
        public final int id;
        public final long timestamp;
        public final String title;
        public final String message;

        public LocalNotificationEntity(int id, long timestamp, String title, String message) {
            this.id = id;
            this.timestamp = timestamp;
            this.title = title;
            this.message = message;
        }
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("local_notifications", Context.MODE_PRIVATE);
    }

    public static ArrayList<LocalNotificationEntity> getNotifications(Context context) {
        ArrayList<LocalNotificationEntity> notifications = new ArrayList<>();
        // A store with nothing saved reads as an empty array.
        String saved = store(context).getString("notifications", "[]");
        // Parsing stops at the first bad entry: the JSONException ends the loop and returns the
        // entries read so far. A missing title or message becomes an empty string.
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                notifications.add(new LocalNotificationEntity(item.getInt("id"), item.getLong("timestamp"),
                        item.optString("title"), item.optString("message")));
            }
        } catch (JSONException e) {
            Log.d("Notification", "Failed to parse local notifications: " + saved);
        }
        return notifications;
    }

    /**
     * The script's call: saves the notification (in place of a saved one with the same id, else
     * after the others) and sets its alarm.
     */
    public static void scheduleLocalNotification(int id, long timestamp, String title, String message) {
        // Reads the static context, so it relies on MyApplication.onCreate having run.
        Context context = MyApplication.applicationContext;
        LocalNotificationEntity entity = new LocalNotificationEntity(id, timestamp, title, message);
        JSONArray array = new JSONArray();
        boolean replaced = false;
        try {
            // Rebuilds the saved list in order, putting the new entry in place of any entry with
            // the same id. For example, saved ids 1, 2 with new id 2 give 1, new 2, while new id 3
            // gives 1, 2, 3.
            for (LocalNotificationEntity item : getNotifications(context)) {
                replaced |= item.id == id;
                array.put(toJson(item.id == id ? entity : item));
            }
            if (!replaced) {
                array.put(toJson(entity));
            }
        } catch (JSONException e) {
            // On a JSON error nothing is saved and no alarm is set.
            Log.d("Notification", "Failed to save local notification: " + id);
            return;
        }
        // apply writes in the background, and the alarm is set without waiting for the write.
        store(context).edit().putString("notifications", array.toString()).apply();
        schedule(context, entity);
    }

    private static JSONObject toJson(LocalNotificationEntity entity) throws JSONException {
        return new JSONObject().put("id", entity.id).put("timestamp", entity.timestamp)
                .put("title", entity.title).put("message", entity.message);
    }

    /** Sets an alarm that posts the notification at its time; the id keeps alarms apart. */
    public static void schedule(Context context, LocalNotificationEntity entity) {
        Intent intent = new Intent(context, Receiver.class)
                .putExtra("id", entity.id)
                .putExtra("title", entity.title)
                .putExtra("message", entity.message);
        // FLAG_UPDATE_CURRENT puts the new extras into an existing PendingIntent for this id.
        // Setting the same id again therefore moves its alarm and changes its text.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, entity.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAndAllowWhileIdle lets the alarm fire in Doze. A time that has already passed fires
        // at once.
        context.getSystemService(AlarmManager.class)
                .setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, entity.timestamp, pendingIntent);
    }

    /** Posts the notification when its alarm fires. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating a channel that already exists leaves it as it is, so this can run on every
            // alarm.
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // The entry's id is the notification id, so a later notification with the same id
            // replaces it on screen. A missing id extra gives 0.
            manager.notify(intent.getIntExtra("id", 0), new android.app.Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("message"))
                    .setAutoCancel(true)
                    .build());
        }
    }
}

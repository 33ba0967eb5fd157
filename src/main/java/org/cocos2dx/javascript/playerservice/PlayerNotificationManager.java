/*
 * Builds and refreshes the media-style notification for PlayerService, with previous, play/pause
 * and next buttons that send their action string back to the service. createNotification must run
 * first: it creates the channel if needed, stores the builder and returns the notification used
 * for startForeground. Later updates reuse that builder and repost under NOTIFICATION_ID. The
 * play/pause icon and the ongoing flag are read from the service's playerController each time they
 * are built.
 */
package org.cocos2dx.javascript.playerservice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import org.cocos2dx.javascript.AppActivity;

public class PlayerNotificationManager
{
    private final PlayerService playerService;

    /**
     * Decoded once; also used as album art in the media session metadata.
     */
    public Bitmap albumArt;
    public static final int NOTIFICATION_ID = 101;


    /**
     * Null until createNotification; updateNotification and updatePlayPauseAction do nothing
     * before then.
     */
    private NotificationCompat.Builder notificationBuilder;


    public PlayerNotificationManager(PlayerService service)
    {
        this.playerService = service;
        this.albumArt = BitmapFactory.decodeResource(this.playerService.getResources(), R.drawable.notification_image);
    }

    /**
     * Creates the channel only if it is missing, with low importance and lights, vibration and
     * badge off.
     */
    @TargetApi(26)
    private void createNotificationChannel()
    {
        NotificationManager notificationManager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.getNotificationChannel("CHANNEL_ID_SAYVOCA_PLAYER") == null) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID_SAYVOCA_PLAYER", playerService.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(playerService.getString(R.string.app_name));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private NotificationCompat.Action getNotificationAction(String playerAction)
    {
        // Default icon is play while halted and pause otherwise; the other named actions override
        // it with their own icon.
        int icon = playerService.playerController.isHalt() ? R.drawable.play1 : R.drawable.pause1;
        switch (playerAction) {
            case "CLOSE_GO":
                icon = R.drawable.close_go;
                break;
            case "PREV_GO":
                icon = R.drawable.prev_go;
                break;
            case "NEXT_GO":
                icon = R.drawable.next_go;
                break;
            case "REPEAT_GO":
                icon = R.drawable.repeat_go;
                break;
        }

        return new NotificationCompat.Action.Builder(icon, playerAction, getPlayerAction(playerAction)).build();
    }

    private PendingIntent getPlayerAction(String action)
    {
        Intent notificationActionIntent = new Intent();
        notificationActionIntent.setAction(action);
        notificationActionIntent.setComponent(new ComponentName(playerService, PlayerService.class));
        // All actions share one request code, but intents with different actions are distinct to
        // PendingIntent, so each button gets its own entry, refreshed by FLAG_UPDATE_CURRENT.
        return PendingIntent.getService(playerService, PlayerConstants.NOTIFICATION_INTENT_REQUEST_CODE, notificationActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    void cancelNotification()
    {
        NotificationManagerCompat.from(playerService).cancel(NOTIFICATION_ID);
    }

    public Notification createNotification()
    {
        // Each call starts a new builder, replacing the one used by earlier updates.
        notificationBuilder = new NotificationCompat.Builder(playerService, "CHANNEL_ID_SAYVOCA_PLAYER");
        createNotificationChannel();

        Intent intent = new Intent(playerService, AppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        MediaSessionCompat.Token token = this.playerService.getMediaSession().getSessionToken();
        PendingIntent pendingIntent = PendingIntent.getActivity(playerService, PlayerConstants.NOTIFICATION_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder
                .setContentIntent(pendingIntent)
                .setShowWhen(false)
                .setOngoing(!playerService.playerController.isStoppingOrStopped())
                .addAction(getNotificationAction("PREV_GO"))
                .addAction(getNotificationAction("PLAY_PAUSE_GO"))
                .addAction(getNotificationAction("NEXT_GO"))
                .setStyle(new MediaStyle().setMediaSession(token).setShowActionsInCompactView(0, 1, 2))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        updateNotificationContent();
        return notificationBuilder.build();
    }

    void updateNotification()
    {
        if (notificationBuilder != null) {
            // Ongoing only while not stopping or stopped, so a stopped player's notification can
            // be swiped away.
            notificationBuilder.setOngoing(!playerService.playerController.isStoppingOrStopped());
            NotificationManagerCompat.from(playerService).notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    void updateNotificationContent()
    {
        notificationBuilder
                .setContentText("artist")
                .setContentTitle("title")
                .setSubText("album")
                .setColorized(true)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setLargeIcon(albumArt);
    }

    /**
     * Rebuilds the play/pause action at index 1 through the builder's restricted action list so
     * its icon matches the current state; the change shows on the next updateNotification.
     */
    @SuppressLint("RestrictedApi")
    void updatePlayPauseAction()
    {
        if (notificationBuilder != null) notificationBuilder.mActions.set(1, getNotificationAction("PLAY_PAUSE_GO"));
    }

    void updateRepeatIcon()
    {

    }
}

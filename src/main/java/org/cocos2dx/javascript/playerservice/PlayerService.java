package org.cocos2dx.javascript.playerservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Hosts the speech queue player: the media session, the notification and the controller. The
 * activity binds through PlayerBridge and sends START_QUEUE; the notification sends its actions.
 */
public class PlayerService extends Service {
    private static final String TAG = "PlayerService";
    public static boolean isRunning;

    public PlayerNotificationManager notificationManager;
    public PlayerController playerController;
    private MediaSessionCompat mediaSession;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, TAG);
        // The controller's constructor reads notificationManager.
        notificationManager = new PlayerNotificationManager(this);
        playerController = new PlayerController(this);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (playerController.isHalt()) playerController.resumeOrPause();
            }

            @Override
            public void onPause() {
                playerController.requestMediaPause();
            }

            @Override
            public void onSkipToNext() {
                playerController.skip(true);
            }

            @Override
            public void onSkipToPrevious() {
                playerController.instantReset();
            }

            @Override
            public void onStop() {
                playerController.endQueue();
            }
        });
        mediaSession.setActive(true);
        isRunning = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) return START_NOT_STICKY;
        switch (action) {
            case PlayerConstants.START_QUEUE:
                playerController.startQueue(PlayerBridge.queueName, PlayerBridge.queueStr, PlayerBridge.queueStartIndex);
                break;
            case PlayerConstants.PLAY_PAUSE_ACTION:
                playerController.resumeOrPause();
                break;
            case PlayerConstants.NEXT_ACTION:
                playerController.skip(true);
                break;
            case PlayerConstants.PREV_ACTION:
                playerController.instantReset();
                break;
            case PlayerConstants.CLOSE_ACTION:
                playerController.endQueue();
                playerController.stopPlaybackService(true);
                break;
            case PlayerConstants.REPEAT_ACTION:
                PlayerController.modeRepeat = !PlayerController.modeRepeat;
                notificationManager.updateRepeatIcon();
                notificationManager.updateNotification();
                break;
        }
        return START_NOT_STICKY;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        playerController.release();
        notificationManager.cancelNotification();
        mediaSession.release();
        super.onDestroy();
    }
}

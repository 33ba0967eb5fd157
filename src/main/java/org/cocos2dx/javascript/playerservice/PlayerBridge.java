/*
 * Static bridge between the app's activity and the foreground PlayerService that plays a queue.
 * startQueueWithNameListIndex stores the queue in static fields; if not yet bound it binds, and
 * PlayerConnection then grabs the service's controller and sends the START_QUEUE intent, otherwise
 * it sends that intent straight away. Activity lifecycle calls (onCreate, onPause, onResume,
 * onDestroy) decide when the service is stopped, when audio focus is released and when state is
 * refreshed. A one-shot sleep timer pauses playback, and per-queue completion lists are kept in
 * the default SharedPreferences under keys beginning with the queue name.
 */
package org.cocos2dx.javascript.playerservice;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MyApplication;

public class PlayerBridge {
    public static boolean activityPaused;
    public static String queueName;
    /**
     * Read by the service when it handles START_QUEUE, so these must be set before that intent is
     * sent.
     */
    public static String queueStr;
    public static int queueStartIndex;
    public static PlayerService playerService;
    @SuppressLint("StaticFieldLeak")
    public static AppActivity myActivity;
    private static Timer sleepTimer;
    private static boolean bound;
    private static final PlayerConnection connection = new PlayerConnection();
    private static Intent startQueueIntent;
    private static Intent bindingIntent;
    private static PlayerController playerController;

    public static void cancelTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    public static void changeQueueIndex(int index) {
        if (playerController != null)
            playerController.setQueueIndex(index);
    }

    /**
     * Removes every preference key that starts with name unless it appears exactly in the comma
     * list, e.g. name "w", exceptIds "w1,w3" and keys w1, w2, w3, x removes only w2.
     */
    public static void clearCompletionListExcept(String name, String exceptIds) {
        List<String> exceptList = Arrays.asList(exceptIds.split(","));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.applicationContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<String> keys = sharedPreferences.getAll().keySet();
        for (String key : keys) {
            if (key.startsWith(name) && (!exceptList.contains(key)))
                editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Creates startQueueIntent here, which onServiceConnected and later queue starts depend on;
     * bound only becomes true once the connection callback runs.
     */
    public static void doBindService() {
        startQueueIntent = new Intent(myActivity, PlayerService.class);
        startQueueIntent.setAction(PlayerConstants.START_QUEUE);
        bindingIntent = new Intent(myActivity, PlayerService.class);
        myActivity.bindService(bindingIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns an empty string when nothing has been stored under name.
     */
    public static String getCompletionList(String name) {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.applicationContext).getString(name, "");
    }

    public static float getPlaybackProgress() {
        return AudioTrackPlayer.getPlaybackProgress();
    }

    public static void init(int rate) {
        AudioTrackPlayer.init(rate);
    }

    private static boolean isTimerRunning() {
        return sleepTimer != null;
    }

    public static void notifyCurStateImmediately() {
        if (playerController != null) {
            playerController.notifyPlayStateChange();
            playerController.notifyQueueIndexChange();
        }
    }

    /**
     * The activity is stored first because stopPlayerService uses it, clearing any service left
     * over from an earlier instance.
     */
    public static void onCreate(AppActivity activity) {
        myActivity = activity;
        stopPlayerService();
    }

    public static void onDestroy() {
        // The service is only stopped when the controller is stopping or stopped, so active
        // playback survives the activity and only the binding is dropped. playerService and
        // playerController are set and cleared together, which keeps the controller non-null here.
        if (playerService != null && playerController.isStoppingOrStopped()) {
            playerService.stopForeground(true);
            myActivity.stopService(bindingIntent);
            playerService = null;
            playerController = null;
        }
        if (bound) {
            myActivity.unbindService(connection);
            bound = false;
        }
        myActivity = null;
    }

    public static void onPause() {
        activityPaused = true;
        // Audio focus is kept while something is playing or paused so playback can continue in the
        // background.
        if (playerController != null && playerController.isStoppingOrStopped())
            playerController.giveUpAudioFocus();
    }

    public static void onResume() {
        activityPaused = false;
        if (playerController != null)
            playerController.onResumeActivity();
    }

    /**
     * Called on the Timer thread, so controller calls are posted to the UI thread. The activity
     * may be gone by then while playback goes on, so the post goes to the main looper.
     */
    private static void onTimerComplete() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playerController != null) {
                playerController.requestMediaPause();
                playerController.notifyTimerComplete();
            }
        });
    }

    public static void resetCompletionList(String name) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.applicationContext).edit();
        editor.remove(name);
        editor.apply();
    }

    public static void setRepeatMode(boolean modeRepeat, boolean resetCompletionWhenLoop) {
        PlayerController.modeRepeat = modeRepeat;
        PlayerController.resetCompletionWhenLoop = resetCompletionWhenLoop;
    }

    /**
     * Any running timer is cancelled first so only one is pending; the delay is in seconds, e.g.
     * 90 schedules the task after 90000 ms, and it fires once.
     */
    public static void setTimer(int sec) {
        if (isTimerRunning())
            cancelTimer();
        sleepTimer = new Timer();
        TimerTask sleepTimerTask = new TimerTask() {
            @Override
            public void run() {
                onTimerComplete();
            }
        };
        sleepTimer.schedule(sleepTimerTask, sec * 1000);
    }

    public static void setVolume(float volume) {
        AudioTrackPlayer.setVolume(volume);
    }

    public static void skipQueue(boolean next) {
        // Posted to the UI thread, and the controller is checked inside the runnable since it can
        // be cleared before it runs.
        myActivity.runOnUiThread(() -> {
            if (playerController != null)
                playerController.skip(next);
        });
    }

    public static void startQueueWithNameListIndex(String name, String queue, int index) {
        queueName = name;
        queueStr = queue;
        queueStartIndex = index;
        myActivity.runOnUiThread(() -> {
            if (!bound)
                doBindService();
            else
                myActivity.startService(startQueueIntent);
        });
    }

    public static void stopPlayerService() {
        if (playerService != null) {
            playerService.stopForeground(true);
            myActivity.stopService(bindingIntent);
            playerService = null;
            playerController = null;
        }
        if (bound) {
            myActivity.unbindService(connection);
            bound = false;
        }
    }

    public static void togglePlayPause() {
        myActivity.runOnUiThread(() -> {
            if (playerController != null)
                playerController.resumeOrPause();
        });
    }

    private static class PlayerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((PlayerService.LocalBinder) service).getService();
            bound = true;
            playerController = playerService.playerController;
            myActivity.startService(startQueueIntent);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; playerService and playerController stay set until
            // stopPlayerService or onDestroy.
            bound = false;
        }
    }
}

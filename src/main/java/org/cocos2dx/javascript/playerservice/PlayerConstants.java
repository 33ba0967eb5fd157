/*
 * Shared constants for the player service: playback state codes, on-complete behaviour codes,
 * intent action strings, the notification channel and notification id, and a pending-intent
 * request code.
 */
package org.cocos2dx.javascript.playerservice;

public class PlayerConstants {
    /**
     * Each in-progress state is the negative of its settled state: STOPPING -1 against STOPPED 1,
     * PAUSING -2 against PAUSED 2.
     */
    public static final int STOPPING = -1, STOPPED = 1, PAUSING = -2, PAUSED = 2, PLAYING = 3;
    public static final int ON_COMPLETE_PLAY_NEXT = 1, ON_COMPLETE_PLAY_PREV = 2, ON_COMPLETE_REPLAY = 3, ON_COMPLETE_STOP = 4, ON_COMPLETE_PAUSE = 5;
    public static final String CLOSE_ACTION = "CLOSE_GO";
    public static final String NEXT_ACTION = "NEXT_GO";
    public static final String PREV_ACTION = "PREV_GO";
    public static final String PLAY_PAUSE_ACTION = "PLAY_PAUSE_GO";
    public static final String REPEAT_ACTION = "REPEAT_GO";
    public static final String START_QUEUE = "START_QUEUE";
    public static final String NOTIFICATION_CHANNEL_ID = "CHANNEL_ID_SAYVOCA_PLAYER";
    public static final int NOTIFICATION_ID = 101;
    public static final int NOTIFICATION_INTENT_REQUEST_CODE = 100;
}

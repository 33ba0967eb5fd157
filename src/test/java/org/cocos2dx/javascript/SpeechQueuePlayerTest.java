/*
 * Plays speech queues through PlayerBridge and a Robolectric-built PlayerService. It checks the
 * scripts sent back (play state, queue index, completions, timer), the foreground notification and
 * the media-session metadata. Setup binds the service to the app's intent so bridge calls reach
 * it, and swaps the service's mediaSession for one that records each artist/title pair into shown.
 * Intents the app starts do not reach the service by themselves, so deliver hands them to
 * onStartCommand. The waits poll the scripts or the controller state with timeouts. A queue is
 * newline-separated rows of comma-separated fields, whose first three fields match the
 * SpeechLoader.save keys of a stored tone.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.EngineTestSupport.awaitScript;
import static org.cocos2dx.javascript.EngineTestSupport.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;


import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.cocos2dx.javascript.playerservice.PlayerBridge;
import org.cocos2dx.javascript.playerservice.PlayerConstants;
import org.cocos2dx.javascript.playerservice.PlayerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SpeechQueuePlayerTest {
    private static final String PLAYING = "callbacks.SpeechQueuePlayer.onPlayStateChanged(\"q\",true)";
    private static final String STOPPED = "callbacks.SpeechQueuePlayer.onPlayStateChanged(\"q\",false)";
    private static final String INDEX = "callbacks.SpeechQueuePlayer.onQueueIndexChanged(\"q\",";
    private ActivityController<AppActivity> activity;
    private ServiceController<PlayerService> service;
    private final List<String> shown = new Vector<>();

    @Before
    public void start() {
        // Clears the loader's text store so blobs from one test do not reach the next.
        ShadowSpeechLoader.reset();
        activity = Robolectric.buildActivity(AppActivity.class).setup();
        service = Robolectric.buildService(PlayerService.class).create();
        // The service as the system binds it; the session records what the player shows.
        shadowOf(activity.get().getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity.get(), PlayerService.class),
                new ComponentName(activity.get(), PlayerService.class), service.get().onBind(null));
        ReflectionHelpers.setField(service.get(), "mediaSession", new MediaSessionCompat(service.get(), "test") {
            @Override
            public void setMetadata(MediaMetadataCompat metadata) {
                super.setMetadata(metadata);
                MediaMetadata m = metadata.getMediaMetadata();
                shown.add(m.getString(MediaMetadata.METADATA_KEY_ARTIST) + "/" + m.getString(MediaMetadata.METADATA_KEY_TITLE));
            }
        });
        // Both repeat flags are set false before init, so repeat mode from one test does not carry
        // into the next.
        PlayerBridge.setRepeatMode(false, false);
        PlayerBridge.init(7);
    }

    @After
    public void stop() {
        service.destroy();
    }

    /** Hands the intents that the app started to the service, as the system does. */
    private void deliver() {
        // Idles first so any posted work that starts services has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(activity.get().getApplication()).getNextStartedService()) != null) {
            service.get().onStartCommand(intent, 0, 0);
        }
    }

    private void startQueue(String queue, int index) {
        PlayerBridge.startQueueWithNameListIndex("q", queue, index);
        deliver();
    }

    private static void awaitCount(String script, int count) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Counts exact matches only, so a count of 2 needs the script sent twice. Fails after 15
        // s.
        while (scripts().stream().filter(script::equals).count() < count) {
            assertTrue("no " + count + " x " + script + " in " + scripts(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void awaitState(int state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (service.get().playerController.state != state && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals(state, service.get().playerController.state);
    }

    private static void store(int seqId, int variant, int packets) throws Exception {
        SpeechLoader.save(1, seqId, variant, "f", SpeechPlayerTest.oggOpusTone(packets));
    }

    @Test
    public void playsTheQueueFromTheStoreWithItsNotificationToTheEnd() throws Exception {
        store(7, 0, 5);
        store(7, 1, 5);
        store(8, 0, 5);
        // Three rows: seq 7 variants 0 and 1, then seq 8. The row with '-' as artist and title
        // adds nothing to shown.
        startQueue("1,7,0,a,k/a,Ann,Hi,0,1\n1,7,1,b,k/b,-,-,0,1\n1,8,0,c,k/c,Bob,Bye,0,1", 0);
        awaitScript(PLAYING);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // Three actions. The later tests use action 0 as previous and action 1 as play/pause.
        assertEquals(3, n.actions.length);
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
        awaitScript(INDEX + "2)");
        awaitScript("callbacks.SpeechQueuePlayer.onSeqCompletion(\"q\",8)");
        awaitScript(STOPPED);
        assertTrue(scripts().contains("callbacks.SpeechQueuePlayer.onSeqCompletion(\"q\",7)"));
        assertEquals(List.of("Ann/Hi", "Bob/Bye"), shown);
        // The completion list joins completed seq IDs in order: '7,8'.
        assertEquals("7,8", PlayerBridge.getCompletionList("q"));

        // A second queue on the same controller keeps only its own blocks.
        store(9, 0, 5);
        PlayerBridge.startQueueWithNameListIndex("r", "1,9,0,d,k/d,Cy,Yo,0,1", 0);
        deliver();
        awaitScript("callbacks.SpeechQueuePlayer.onSeqCompletion(\"r\",9)");
        assertEquals("9", PlayerBridge.getCompletionList("r"));
        assertEquals(List.of("Ann/Hi", "Bob/Bye", "Cy/Yo"), shown);
    }

    @Test
    public void loopsInRepeatModeAndResetsTheCompletions() throws Exception {
        store(7, 0, 5);
        PlayerBridge.setRepeatMode(true, true);
        startQueue("1,7,0,a,k/a,Ann,Hi,0,1", 0);
        // A single item in repeat mode reports index 0 again on each loop, and the test waits for
        // three reports.
        awaitCount(INDEX + "0)", 3);
        PlayerBridge.togglePlayPause();
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals("", PlayerBridge.getCompletionList("q"));
    }

    @Test
    public void downloadsMissingItemsWithRetriesAndPlaysThem() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first response is 404 and the second is the tone. The download retries once, which
        // shows as two requests.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(SpeechPlayerTest.oggOpusTone(5))));
        server.start();
        // storageUrl is static, so it is reset in finally and later tests do not use the closed
        // server.
        PatchDownloader.storageUrl = server.url("/").toString();
        store(8, 0, 5);
        try {
            // The first item is not in the store yet: the queue stops at once and the download runs.
            startQueue("1,7,0,a,k/a,Ann,Hi,0,0\n1,8,0,c,k/c,Bob,Bye,0,1", 0);
            awaitScript(STOPPED);
            long end = System.currentTimeMillis() + 10000;
            while (SpeechLoader.load(1, 7, 0) == null && System.currentTimeMillis() < end) Thread.sleep(10);
            assertEquals(2, server.getRequestCount());
            // The request path is the row's fifth field, k/a, appended to the storage URL.
            assertEquals("/k/a", server.takeRequest().getPath());
            // Resuming plays the now-stored first item and goes on to index 1.
            PlayerBridge.togglePlayPause();
            awaitScript(INDEX + "1)");
        } finally {
            PatchDownloader.storageUrl = null;
            server.shutdown();
        }
    }

    @Test
    public void controlsFromTheBridgeAndTheNotification() throws Exception {
        // 50 packets, one second each, so items are still playing when the controls act.
        for (int seq = 7; seq <= 9; seq++) store(seq, 0, 50);
        store(7, 1, 50);
        startQueue("1,7,0,a,k/a,A,T,0,1\n1,7,1,b,k/b,A,T,0,1\n1,8,0,c,k/c,B,U,0,1\n1,9,0,d,k/d,C,V,0,1", 0);
        awaitScript(PLAYING);
        // From index 0, the skip goes to index 2, past the second row that shares seq 7.
        PlayerBridge.skipQueue(true);
        awaitScript(INDEX + "2)");
        PlayerBridge.changeQueueIndex(3);
        awaitScript(INDEX + "3)");
        long end = System.currentTimeMillis() + 5000;
        while (PlayerBridge.getPlaybackProgress() <= 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(PlayerBridge.getPlaybackProgress() <= 1);
        // Previous twice in a row: the block restarts, then the previous block plays.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        n.actions[0].actionIntent.send();
        deliver();
        // The first previous restarts the current block, so index 3 is reported a second time.
        awaitCount(INDEX + "3)", 2);
        n.actions[0].actionIntent.send();
        deliver();
        awaitCount(INDEX + "2)", 2);
        PlayerBridge.togglePlayPause();
        awaitScript(STOPPED);
        awaitState(PlaybackStateCompat.STATE_PAUSED);
        NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // While paused, the notification's play/pause action shows the play1 icon.
        assertEquals(R.drawable.play1, shadowOf(nm).getNotification(PlayerConstants.NOTIFICATION_ID).actions[1].getIcon().getResId());
        n.actions[1].actionIntent.send();
        deliver();
        awaitCount(PLAYING, 2);
        PlayerBridge.notifyCurStateImmediately();
        awaitCount(PLAYING, 3);
        // The close action stops playback and the service stops itself.
        service.get().onStartCommand(new Intent(PlayerConstants.CLOSE_ACTION), 0, 0);
        awaitCount(STOPPED, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void sleepTimerPausesOnce() throws Exception {
        store(7, 0, 100);
        startQueue("1,7,0,a,k/a,Ann,Hi,0,1", 0);
        awaitScript(PLAYING);
        // The one-unit timer is cancelled before it fires, so only the setTimer(0) timer
        // completes.
        PlayerBridge.setTimer(1);
        PlayerBridge.cancelTimer();
        PlayerBridge.setTimer(0);
        awaitScript("callbacks.SpeechQueuePlayer.onTimerComplete()");
        awaitScript(STOPPED);
        // After a further 1.2 s there must still be exactly one timer completion.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scripts().stream().filter(s -> s.contains("onTimerComplete")).count());
    }

    @Test
    public void sleepTimerPausesPlaybackThatOutlivesTheActivity() throws Exception {
        store(7, 0, 100);
        startQueue("1,7,0,a,k/a,Ann,Hi,0,1", 0);
        awaitScript(PLAYING);
        // The activity is gone before the timer is set, yet the timer still pauses the service's
        // playback.
        activity.pause().stop().destroy();
        PlayerBridge.setTimer(0);
        awaitScript("callbacks.SpeechQueuePlayer.onTimerComplete()");
        awaitState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Test
    public void clearsCompletionListsByPrefix() {
        for (String key : new String[] {"q", "q1", "q2", "q3", "r"}) {
            // Seeds ",7" under each key so the test can see which lists get cleared.
            android.preference.PreferenceManager.getDefaultSharedPreferences(MyApplication.applicationContext).edit().putString(key, ",7").commit();
        }
        // Clears the keys that start with 'q' except those listed. 'r' lacks the prefix and keeps
        // its list.
        PlayerBridge.clearCompletionListExcept("q", "q1,q3");
        PlayerBridge.resetCompletionList("q3");
        assertEquals("", PlayerBridge.getCompletionList("q"));
        assertEquals("", PlayerBridge.getCompletionList("q2"));
        assertEquals("", PlayerBridge.getCompletionList("q3"));
        assertEquals(",7", PlayerBridge.getCompletionList("q1"));
        assertEquals(",7", PlayerBridge.getCompletionList("r"));
    }

    @Test
    public void lifecycleKeepsAPlayingServiceAndStopsAStoppedOne() throws Exception {
        store(7, 0, 50);
        startQueue("1,7,0,a,k/a,Ann,Hi,0,1", 0);
        awaitScript(PLAYING);
        AudioManager audio = (AudioManager) activity.get().getSystemService(Context.AUDIO_SERVICE);
        activity.pause();
        // Pausing the activity while it plays abandons no audio focus. The one-second item then
        // ends and the controller reaches STATE_STOPPED.
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
        awaitState(PlaybackStateCompat.STATE_STOPPED);
        activity.resume();
        awaitScript(STOPPED);
        activity.pause();
        // Pausing again, now stopped, does abandon audio focus.
        assertNotNull(shadowOf(audio).getLastAbandonedAudioFocusRequest());
        activity.stop().destroy();
        // Destroying the activity stops the service and clears the bridge's reference to it.
        assertNotNull(shadowOf(activity.get().getApplication()).getNextStoppedService());
        assertNull(PlayerBridge.playerService);
    }
}

/*
 * Robolectric tests for the ad layer behind AppActivity: AdMob rewarded ads, the rewarded
 * interstitial loader, GDPR consent and the cached house video ad. Each feature answers by sending
 * script strings to the game engine, and EngineTestSupport collects them. The until helper polls
 * that list while advancing the main looper and returns only scripts newer than its last match, so
 * assertions read events in the order they were sent. House-ad tests serve video bytes from a
 * MockWebServer and drive HouseAdPlayerActivity by hand through the shadowed VideoView's listeners
 * and the looper clock.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import ads.RewardedAdCallback;
import ads.RewardedInterstitialLoader;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.internal.ads.zzbun;

import managedrequests.AdRequestSupplier;

import org.cocos2dx.javascript.housead.CircularProgressButton;
import org.cocos2dx.javascript.housead.HouseAdHelper;
import org.cocos2dx.javascript.housead.HouseAdPlayerActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The test ad unit id as it appears inside the JSON scripts, with its slash escaped;
     * getCurrentAdId returns it without the backslash.
     */
    private static final String TEST_AD = "ca-app-pub-3940256099942544\\/5224354917";
    private AppActivity activity;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // AdMobHelper keeps static state, so it is destroyed before each test; the first load then
        // reports AdMob not initialized.
        AdMobHelper.destroy();
        // The cache manager makes its folder once per process; each test has a new app folder.
        new File(activity.getCacheDir(), "video_ads_cache").mkdirs();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Index into EngineTestSupport.scripts() just past the last script that until returned; JUnit
     * makes a new instance per test, so it starts at 0 each time.
     */
    private int seen;

    /** The scripts sent since the last call, up to the first one starting with prefix. */
    private List<String> until(String prefix) throws InterruptedException {
        // Polls up to 750 times with 20 ms sleeps, about 15 seconds, idling the main looper each
        // round so posted work runs and work on other threads has time to finish.
        for (int tries = 0; tries < 750; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> scripts = EngineTestSupport.scripts();
            for (int i = seen; i < scripts.size(); i++) {
                if (scripts.get(i).startsWith(prefix)) {
                    // Copies the slice because subList is a view backed by the script list; the
                    // match is the last item of the returned list.
                    List<String> sent = new ArrayList<>(scripts.subList(seen, i + 1));
                    seen = i + 1;
                    return sent;
                }
            }
            Thread.sleep(20);
        }
        // On timeout, the message lists the scripts that were sent instead, so a wrong prefix is
        // easy to spot.
        throw new AssertionError("no script " + prefix + " in " + EngineTestSupport.scripts().subList(seen, EngineTestSupport.scripts().size()));
    }

    /**
     * Keeps only the matching script and discards any earlier ones in the slice, while still
     * moving seen past all of them.
     */
    private String last(String prefix) throws InterruptedException {
        List<String> scripts = until(prefix);
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void rewardedAdsLoadShowAndReward() throws Exception {
        String load = "callbacks.AdMobCallback.onLoadComplete(";
        AdMobHelper.loadRewardedAd();
        assertEquals(load + "{\"success\":false,\"error\":\"AdMob not initialized\"})", last(load));

        // With no production id and test mode off, loading fails until setProductionAdId supplies
        // an id; a malformed id is then rejected with its value in the error.
        AdMobHelper.prodRewardedAdId = null;
        AdMobHelper.initialize(null, false);
        assertEquals("callbacks.AdMobCallback.onInitialized({\"success\":true,\"testMode\":false})",
                last("callbacks.AdMobCallback.onInitialized"));
        AdMobHelper.loadRewardedAd();
        assertEquals(load + "{\"success\":false,\"error\":\"Production ad ID not configured\"})", last(load));
        AdMobHelper.setProductionAdId("bad-id");
        AdMobHelper.loadRewardedAd();
        assertEquals(load + "{\"success\":false,\"error\":\"Invalid ad unit id: bad-id\"})", last(load));

        // Test mode makes loading use TEST_AD, so it succeeds even though the stored production id
        // is bad.
        AdMobHelper.setTestMode(true);
        AdMobHelper.loadRewardedAd();
        assertEquals(load + "{\"success\":true})", last(load));
        // The JSON argument's userId and customData feed the verification options, which
        // RewardedAd logs under its tag; the show is followed until the dismiss event.
        AdMobHelper.showRewardedAd("{\"userId\":123,\"customData\":[1,2]}");
        // The slice must hold exactly five scripts in this order: shown, impression, paid event,
        // reward, and finally the dismiss that ended the wait.
        List<String> shown = until("callbacks.AdMobCallback.onAdEvent({\"event\":\"onAdDismissed");
        String event = "callbacks.AdMobCallback.onAdEvent({\"event\":";
        assertEquals(event + "\"onAdShowedFullScreenContent\"})", shown.get(0));
        assertEquals(event + "\"onAdImpression\"})", shown.get(1));
        assertTrue(shown.get(2), shown.get(2).startsWith(event + "\"onPaidEvent\",\"adValue\":{\"valueMicros\":1000,"
                + "\"currencyCode\":\"USD\",\"precisionType\":1},\"adInfo\":{\"adUnitId\":\"" + TEST_AD + "\""));
        // The adapter class and mediation group sit further inside the ad info JSON than the
        // prefix checked above, so they are matched with contains.
        assertTrue(shown.get(2), shown.get(2).contains("\"mediationGroupName\":\"Default\",\"adapterClassName\":\"com.google.android.gms.internal.ads.zzbxp\""));
        assertEquals("callbacks.AdMobCallback.onRewardComplete({\"success\":true,\"reward\":{\"amount\":1,\"type\":\"reward\"}})", shown.get(3));
        assertEquals(5, shown.size());
        String verification = ShadowLog.getLogsForTag(RewardedAd.TAG).get(0).msg;
        // customData is wrapped as a data field, and the ad info JSON is appended beside it.
        assertTrue(verification, verification.startsWith("verification user_id=123 custom_data={\"data\":[1,2],\"adInfo\":{\"adUnitId\":\"" + TEST_AD));

        // The ad is used up by the show, so showing again without a new load reports Ad not ready.
        AdMobHelper.showRewardedAd(null);
        assertEquals("callbacks.AdMobCallback.onRewardComplete({\"success\":false,\"error\":\"Ad not ready\"})",
                last("callbacks.AdMobCallback.onRewardComplete"));
        // customData alone sets no verification.
        AdMobHelper.loadRewardedAd();
        // The load result is only awaited, not checked, so that seen moves past it before the next
        // show.
        last(load);
        AdMobHelper.showRewardedAd("{\"customData\":{\"a\":1}}");
        last("callbacks.AdMobCallback.onAdEvent({\"event\":\"onAdDismissed");
        assertEquals(1, ShadowLog.getLogsForTag(RewardedAd.TAG).size());

        // After destroy, initializing with an id and test mode on reports TEST_AD as the active
        // id; the given id is kept and returned once test mode is turned off.
        AdMobHelper.destroy();
        AdMobHelper.initialize("ca-app-pub-1/2", true);
        assertEquals("callbacks.AdMobCallback.onInitialized({\"success\":true,\"testMode\":true,\"adId\":\"" + TEST_AD + "\"})",
                last("callbacks.AdMobCallback.onInitialized"));
        assertTrue(AdMobHelper.isTestMode());
        AdMobHelper.setTestMode(false);
        assertEquals("ca-app-pub-1/2", AdMobHelper.getCurrentAdId());
        AdMobHelper.setTestMode(true);
        assertEquals(TEST_AD.replace("\\", ""), AdMobHelper.getCurrentAdId());
    }

    @Test
    public void rewardedInterstitialLoaderLoadsThroughTheLibrary() {
        List<String> loaded = new ArrayList<>();
        RewardedAdCallback callback = new RewardedAdCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loaded.add(ad.getAdUnitId());
            }
        };
        // Two loaders run once each; only the one with a non-empty ad unit id reaches onAdLoaded,
        // and the library logs the empty id under its own tag instead.
        new RewardedInterstitialLoader(activity, "ca-app-pub-1/3", new AdRequestSupplier(), callback).run();
        new RewardedInterstitialLoader(activity, "", new AdRequestSupplier(), callback).run();
        // Runs the load callbacks queued on the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ca-app-pub-1/3"), loaded);
        assertEquals("RewardedInterstitialAdManager.load: The ad unit id is not set", ShadowLog.getLogsForTag(zzbun.TAG).get(0).msg);
    }

    @Test
    public void consentIsAskedWhereRequiredAndReset() throws Exception {
        // Clearing the cached consentInformation field makes the helper act as if init never ran,
        // so the queries below answer false and status 0.
        ReflectionHelpers.setStaticField(GDPRConsentHelper.class, "consentInformation", null);
        GDPRConsentHelper.resetConsent();
        assertFalse(GDPRConsentHelper.canRequestAds() || GDPRConsentHelper.isPrivacyOptionsRequired());
        assertEquals(0, GDPRConsentHelper.getConsentStatus());
        GDPRConsentHelper.init(activity);

        String callback = "callbacks.GDPRConsentCallback.";
        // With false, consent finishes at status 1 and no privacy options form is required, so
        // asking for that form reports an error.
        GDPRConsentHelper.checkAndRequestConsent(false);
        assertEquals(callback + "onConsentFormDismissed({\"status\":1,\"canRequestAds\":true})", last(callback));
        assertFalse(GDPRConsentHelper.isPrivacyOptionsRequired());
        GDPRConsentHelper.showPrivacyOptionsForm();
        assertEquals(callback + "onPrivacyOptionsError({\"error\":\"Privacy options form is not required\"})", last(callback));

        // resetConsent sends its own callback and returns the status to 0 and canRequestAds to
        // false.
        GDPRConsentHelper.resetConsent();
        assertEquals(callback + "onConsentReset({\"success\":true})", last(callback));
        assertEquals(0, GDPRConsentHelper.getConsentStatus());
        assertFalse(GDPRConsentHelper.canRequestAds());

        // With true, consent finishes at status 3 and the privacy options form is required, so
        // showing it dismisses with the same status.
        GDPRConsentHelper.checkAndRequestConsent(true);
        assertEquals(callback + "onConsentFormDismissed({\"status\":3,\"canRequestAds\":true})", last(callback));
        assertTrue(GDPRConsentHelper.isPrivacyOptionsRequired());
        GDPRConsentHelper.showPrivacyOptionsForm();
        assertEquals(callback + "onPrivacyOptionsDismissed({\"status\":3,\"canRequestAds\":true})", last(callback));
    }

    /**
     * Each enqueued response serves one request; the returned URL lets a test preload the same
     * video again.
     */
    private String preload(String path, MockResponse response) throws Exception {
        server.enqueue(response);
        String url = server.url(path).toString();
        HouseAdHelper.preloadAd(url);
        return url;
    }

    @Test
    public void houseAdPreloadCachesTheVideo() throws Exception {
        String ready = "callbacks.HouseAdCallback.onPreloadEvent({\"event\":\"ready\",\"data\":\"100\"})";
        String url = preload("/ad.mp4", new MockResponse().setBody(new Buffer().write(new byte[10000])));
        List<String> events = until(ready);
        // Progress events come first, and the last one before ready reports 100.
        assertTrue(events.get(0), events.get(0).startsWith("callbacks.HouseAdCallback.onPreloadEvent({\"event\":\"progress\""));
        assertEquals("callbacks.HouseAdCallback.onPreloadEvent({\"event\":\"progress\",\"data\":\"100\"})", events.get(events.size() - 2));
        assertTrue(HouseAdHelper.isAdReady());
        // The cached 10000-byte body is reported in units of 1048576 bytes, so 10000 / 1048576 is
        // about 0.0095 MB.
        assertEquals(10000 / 1048576f, HouseAdHelper.getCacheSizeMB(), 1e-6);

        // Preloading a URL that is already cached sends only the ready event and makes no second
        // request, so the server count stays at 1.
        HouseAdHelper.preloadAd(url);
        assertEquals(Arrays.asList(ready), until(ready));
        assertEquals(1, server.getRequestCount());

        // A 404 response becomes an error event carrying the status, and afterwards no ad is
        // ready.
        preload("/missing.mp4", new MockResponse().setResponseCode(404));
        assertEquals("callbacks.HouseAdCallback.onPreloadEvent({\"event\":\"error\",\"data\":\"HTTP error: 404\"})",
                last("callbacks.HouseAdCallback.onPreloadEvent"));
        assertFalse(HouseAdHelper.isAdReady());

        HouseAdHelper.preloadAd(url);
        until(ready);
        // clearCache empties the cache to 0 MB and leaves no ad to show, so showAd reports Ad not
        // ready.
        HouseAdHelper.clearCache();
        assertFalse(HouseAdHelper.isAdReady());
        assertEquals(0f, HouseAdHelper.getCacheSizeMB(), 0f);
        HouseAdHelper.showAd(0);
        assertEquals("callbacks.HouseAdCallback.onAdEvent({\"event\":\"error\",\"data\":\"Ad not ready\"})",
                last("callbacks.HouseAdCallback.onAdEvent"));
    }

    @Test
    public void houseAdPlaysAndRewardsOnce() throws Exception {
        String event = "callbacks.HouseAdCallback.onAdEvent({\"event\":";
        // Runs the flow twice. With delay 5 the reward timer ends before the video does, so the
        // reward precedes videoCompleted and the close button shows. With delay 0 the reward
        // follows completion and no close button appears during playback.
        for (int delay : new int[] {5, 0}) {
            preload("/play" + delay + ".mp4", new MockResponse().setBody(new Buffer().write(new byte[100])));
            until("callbacks.HouseAdCallback.onPreloadEvent({\"event\":\"ready\"");
            HouseAdHelper.showAd(delay);
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric records the intent that showAd starts rather than launching it, so the
            // player activity is built from that intent by hand.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            HouseAdPlayerActivity player = Robolectric.buildActivity(HouseAdPlayerActivity.class, intent).setup().get();
            // The content root is a container holding the VideoView first and the progress button
            // second.
            ViewGroup container = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
            VideoView video = (VideoView) container.getChildAt(0);
            CircularProgressButton button = (CircularProgressButton) container.getChildAt(1);
            ShadowVideoView shadowVideo = shadowOf(video);
            // The intent's videoUrl is a local file path, which the view plays as a file URI.
            assertEquals(Uri.fromFile(new File(intent.getStringExtra("videoUrl"))).toString(), shadowVideo.getVideoURIString());

            // The prepared listener is invoked by hand to start playback.
            shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
            assertTrue(video.isPlaying());
            // A click during playback does not close the player.
            button.performClick();
            assertFalse(player.isFinishing());
            // Five seconds of looper time let a five-second delay expire, which turns the button
            // into a close button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(delay > 0, button.isShowingCloseButton());
            // After completion, a click finishes the player with RESULT_OK.
            shadowVideo.getOnCompletionListener().onCompletion(null);
            button.performClick();
            assertTrue(player.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

            // The reward event carries the transactionId from the launch intent, the start and
            // completion events carry empty data, and close carries completed.
            String reward = event + "\"onRewardComplete\",\"data\":\"" + intent.getStringExtra("transactionId") + "\"})";
            String started = event + "\"videoStarted\",\"data\":\"\"})";
            String completed = event + "\"videoCompleted\",\"data\":\"\"})";
            String close = event + "\"close\",\"data\":\"completed\"})";
            assertEquals(delay > 0 ? Arrays.asList(started, reward, completed, close) : Arrays.asList(started, completed, reward, close),
                    until(close));
        }
    }

    @Test
    public void houseAdRewardTimerWaitsWhilePausedAndStopsOnError() throws Exception {
        preload("/timer.mp4", new MockResponse().setBody(new Buffer().write(new byte[100])));
        until("callbacks.HouseAdCallback.onPreloadEvent({\"event\":\"ready\"");
        for (boolean error : new boolean[] {false, true}) {
            // The video preloaded once before the loop serves both rounds.
            HouseAdHelper.showAd(5);
            shadowOf(Looper.getMainLooper()).idle();
            ActivityController<HouseAdPlayerActivity> player = Robolectric.buildActivity(HouseAdPlayerActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup();
            ViewGroup container = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
            ShadowVideoView video = shadowOf((VideoView) container.getChildAt(0));
            CircularProgressButton button = (CircularProgressButton) container.getChildAt(1);
            video.getOnPreparedListener().onPrepared(new MediaPlayer());
            // Two seconds in, the first round pauses the player and the second raises a media
            // error. In both rounds the button stays hidden through ten more seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (error) {
                video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } else {
                player.pause();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertFalse(button.isShowingCloseButton());
            if (!error) {
                // After resume, three more seconds complete the five-second delay (2 + 3), so the
                // close button shows.
                player.resume();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                assertTrue(button.isShowingCloseButton());
            }
        }
        String event = "callbacks.HouseAdCallback.onAdEvent({\"event\":";
        String started = event + "\"videoStarted\",\"data\":\"\"})";
        // Only the paused round earns a reward. Its data is a transaction id unknown here, so it
        // is replaced before the whole list is compared.
        List<String> events = until(event + "\"error\"");
        assertTrue(events.get(1), events.get(1).startsWith(event + "\"onRewardComplete\""));
        events.set(1, "reward");
        assertEquals(Arrays.asList(started, "reward", started, event + "\"error\",\"data\":\"Unknown media error\"})"), events);
    }
}

/*
 * Robolectric tests for the analytics bridges the scripts call: AppsFlyer, Braze, Firebase and the
 * Facebook event logger. Each bridge call ends up in the Android log under an SDK tag. The logs
 * helper collects those messages in order, so each test compares the full sequence, including
 * calls that must be dropped for bad JSON or a disabled SDK.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braze.Braze;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Keeps only the message text of each entry logged under tag, in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void appsFlyerKeepsItsUidAndAnnouncesDeepLinksOnceReady() throws Exception {
        // The UID is non-empty and stays the same across calls.
        String uid = AppsFlyer.getAppsFlyerUID();
        assertFalse(uid.isEmpty());
        assertEquals(uid, AppsFlyer.getAppsFlyerUID());
        AppsFlyer.setUserId("u1");

        // A deep link set before setReadyForDeepLink is stored but not announced: after the engine
        // thread drains, no script has been sent.
        AppsFlyer.setDeepLink("https://example.com/early");
        EngineTestSupport.drainEngineThread(activity);
        assertTrue(EngineTestSupport.scripts().isEmpty());
        assertEquals("https://example.com/early", AppsFlyer.getDeepLink());
        // Once ready, a new deep link sends onDeepLink with no argument; the link itself is only
        // available from getDeepLink.
        AppsFlyer.setReadyForDeepLink();
        AppsFlyer.setDeepLink("https://example.com/late");
        assertEquals("callbacks.AppsFlyer.onDeepLink()", EngineTestSupport.awaitScript("callbacks.AppsFlyer"));
        assertEquals("https://example.com/late", AppsFlyer.getDeepLink());
        // removeDeepLink leaves an empty string rather than null.
        AppsFlyer.removeDeepLink();
        assertEquals("", AppsFlyer.getDeepLink());
        // setUserId is logged as customerUserId; the deep-link calls log nothing under this tag.
        assertEquals(List.of("customerUserId u1"), logs("AppsFlyerLib"));
    }

    @Test
    public void appsFlyerEventsAndAdRevenueAreConverted() {
        // Numeric values, including the string "3", become Double, while the boolean true becomes
        // String; keys come out sorted, and text that is not JSON drops the event without a log
        // line.
        AppsFlyer.logEventWithNameAndData("level_up", "{\"level\":\"3\",\"score\":12.5,\"name\":\"a\",\"ok\":true}");
        AppsFlyer.logEventWithNameAndData("dropped", "not json");
        // google_admob maps to network admob and mediation GOOGLE_ADMOB, additionalParams keys are
        // lowercased, an integer stays Integer, and USD is used when no currency is given.
        AppsFlyer.logAdRevenue("{\"mediationNetworkStr\":\"google_admob\",\"revenue\":0.25,"
                + "\"additionalParams\":{\"COUNTRY\":\"KR\",\"Ad_Unit\":\"u\",\"custom\":1}}");
        // custom maps to CUSTOM_MEDIATION and Direct_Monetization to DIRECT_MONETIZATION_NETWORK.
        // An unknown name also ends as CUSTOM_MEDIATION but logs a warning, and a missing revenue
        // becomes 0.0.
        for (String network : Arrays.asList("custom", "Direct_Monetization", "other")) {
            AppsFlyer.logAdRevenue("{\"monetizationNetwork\":\"x\",\"mediationNetworkStr\":\"" + network + "\",\"currencyCode\":\"KRW\"}");
        }
        // Truncated JSON and an additionalParams array each fail with a logged error and send
        // nothing, which gives the count of 2.
        AppsFlyer.logAdRevenue("{\"revenue\":");
        AppsFlyer.logAdRevenue("{\"revenue\":1,\"additionalParams\":[1]}");
        assertEquals(Arrays.asList(
                "event level_up {level=3.0 (Double), name=a (String), ok=true (String), score=12.5 (Double)}",
                "adRevenue revenue=0.25 USD network=admob mediation=GOOGLE_ADMOB {ad_unit=u (String), country=KR (String), custom=1 (Integer)}",
                "adRevenue revenue=0.0 KRW network=x mediation=CUSTOM_MEDIATION {}",
                "adRevenue revenue=0.0 KRW network=x mediation=DIRECT_MONETIZATION_NETWORK {}",
                "adRevenue revenue=0.0 KRW network=x mediation=CUSTOM_MEDIATION {}"), logs("AppsFlyerLib"));
        assertEquals(1, ShadowLog.getLogsForTag("AppsFlyer").stream().filter(item -> item.msg.startsWith("Unknown mediation network: other")).count());
        assertEquals(2, ShadowLog.getLogsForTag("AppsFlyer").stream().filter(item -> item.msg.startsWith("Failed to send ad revenue")).count());
    }

    @Test
    public void brazeEndsEnabledAndRecordsTheUser() throws Exception {
        // An event logged while disabled is dropped. The init call then logs the disable,
        // configure and enable steps in that order, so the SDK ends enabled.
        BrazeHelper.disableSDK();
        BrazeHelper.logEventWithNameAndData("while_disabled", "{}");
        BrazeHelper.initWithApiKeyCustomEndPointSessionTimeout("key", "sdk.example.com", 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Braze.isDisabled());

        BrazeHelper.logEventWithNameAndData("quiz", "{\"score\":3}");
        BrazeHelper.logEventWithNameAndData("dropped", "{");
        BrazeHelper.logPurchaseCurrencyPriceQuantityData("gems", "KRW", 1200, 2, "{\"via\":\"shop\"}");
        // Every call first logs the advertising id. An empty signature changes user without one;
        // repeating u1 with a signature returns false and changes nothing, while u2 with a
        // signature changes user.
        assertTrue(BrazeHelper.setUserIdAuthSignature("u1", ""));
        assertFalse(BrazeHelper.setUserIdAuthSignature("u1", "sig"));
        assertTrue(BrazeHelper.setUserIdAuthSignature("u2", "sig"));
        BrazeHelper.setAttributeArrayForKey("[\"a\",\"b\"]", "tags");
        // A malformed array drops the attribute without a log line.
        BrazeHelper.setAttributeArrayForKey("[", "dropped");
        BrazeHelper.setAttributeBooleanForKey(true, "pro");
        BrazeHelper.setAttributeDateForKey(1700000000, "joined");
        BrazeHelper.setAttributeDoubleForKey(1.5f, "ratio");
        BrazeHelper.setAttributeStringForKey("en", "lang");
        BrazeHelper.unsetAttributeForKey("lang");
        // The month is zero-based, so 0 logs JANUARY.
        BrazeHelper.setDateOfBirth(2000, 0, 15);
        // Gender 1 maps to FEMALE and 7 to PREFER_NOT_TO_SAY. Email subscription 0 is OPTED_IN,
        // and push 1 and -1 are SUBSCRIBED and UNSUBSCRIBED.
        BrazeHelper.setGender(1);
        BrazeHelper.setGender(7);
        BrazeHelper.setEmailNotificationSubscriptionType(0);
        BrazeHelper.setPushNotificationSubscriptionType(1);
        BrazeHelper.setPushNotificationSubscriptionType(-1);
        BrazeHelper.setEmail("a@example.com");
        // wipeData leaves the current user with an empty id.
        BrazeHelper.wipeData();
        assertEquals("", Braze.getInstance(activity).getCurrentUser().getUserId());

        List<String> logs = logs("Braze");
        String adId = "googleAdvertisingId " + advertising.AdvertisingIdHelper.getAdvertisingIdInfo(activity).getId() + " limitAdTracking=false";
        assertEquals(Arrays.asList("SDK disabled", "dropped, SDK disabled: event while_disabled {}", "SDK disabled",
                "configure apiKey=key endpoint=sdk.example.com sessionTimeout=30 fcmRegistration=true fcmSenderId=" + activity.getString(R.string.gcm_defaultSenderId),
                "SDK enabled", "event quiz {\"score\":3}", "purchase gems 1200 KRW x2 {\"via\":\"shop\"}",
                adId, "changeUser u1", adId, adId, "changeUser u2 signature=sig",
                "user u2: tags=[\"a\",\"b\"]", "user u2: pro=true", "user u2: joined=epoch 1700000000", "user u2: ratio=1.5",
                "user u2: lang=en", "user u2: lang=(unset)", "user u2: dateOfBirth=2000 JANUARY 15",
                "user u2: gender=FEMALE", "user u2: gender=PREFER_NOT_TO_SAY", "user u2: emailSubscription=OPTED_IN",
                "user u2: pushSubscription=SUBSCRIBED", "user u2: pushSubscription=UNSUBSCRIBED",
                "user u2: email=a@example.com", "data wiped"), logs);
    }

    @Test
    public void firebaseAndFacebookRecordEventsAndUsers() {
        // Numeric strings become Double as in AppsFlyer and false becomes String; a JSON array
        // instead of an object drops the event.
        GoogleAnalytics.logEventWithNameAndData("quiz", "{\"score\":\"7\",\"word\":\"apple\",\"ok\":false}");
        GoogleAnalytics.logEventWithNameAndData("dropped", "[]");
        // setCurrentScreen is logged as a screen_view event with screen_name.
        GoogleAnalytics.setCurrentScreen("Home");
        // The user id also reaches Crashlytics, which gets only that one entry.
        GoogleAnalytics.setUserId("u9");
        GoogleAnalytics.setUserPropertyWithNameAndValue("plan", "free");
        // The integer 2 becomes 2.0 as a Double, and malformed JSON drops the event.
        FBAnalytics.logEventWithNameAndData("fb", "{\"n\":2,\"t\":\"x\"}");
        FBAnalytics.logEventWithNameAndData("dropped", "{");
        FBAnalytics.setUserId("u9");
        assertEquals(Arrays.asList("event quiz {ok=false (String), score=7.0 (Double), word=apple (String)}",
                "event screen_view {screen_name=Home (String)}", "userId u9", "userProperty plan=free"), logs("FirebaseAnalytics"));
        assertEquals(List.of("userId u9"), logs("FirebaseCrashlytics"));
        assertEquals(Arrays.asList("event fb {n=2.0 (Double), t=x (String)}", "userId u9"), logs("EventLogger"));
    }
}

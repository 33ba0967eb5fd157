/*
 * Tests how view intents, deferred Facebook links and install-attribution links reach the script
 * side through DynamicLink's static methods. Before DynamicLink.jsInitialize, links are kept and
 * the script reads them back one at a time through getter calls. After it, each new link is pushed
 * as a callbacks.DynamicLink script instead. The attribution test writes library fields by
 * reflection and restores them in a finally block.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DynamicLinkTest {
    /**
     * Builds an ACTION_VIEW intent for the URI, the form the activity receives when a link is
     * tapped.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void linksWaitInOrderUntilTheScriptIsReady() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class,
                view("https://word.page.link/?link=https%3A%2F%2Fexample.com%2Fshare%3Fw%3D1&apn=kr.epopsoft.word")).setup();
        controller.newIntent(view("sayvoca://mainActivity?msgType=widgets&name=daily"));
        controller.newIntent(view("https://example.com/not-a-dynamic-link"));
        DynamicLink.onFacebookDeferredLink("fb://deferred/1");
        // Runs main-looper work posted while the intents were handled, so every link is stored
        // before the reads.
        shadowOf(Looper.getMainLooper()).idle();

        // Each read takes the oldest kept link: first the decoded inner URL, then the
        // custom-scheme link unchanged.
        assertEquals("https://example.com/share?w=1", DynamicLink.getOpenedDynamicLink());
        assertEquals("sayvoca://mainActivity?msgType=widgets&name=daily", DynamicLink.getOpenedDynamicLink());
        // Empty once drained; the plain https URL without a link parameter was never kept.
        assertEquals("", DynamicLink.getOpenedDynamicLink());
        assertEquals("fb://deferred/1", DynamicLink.getFacebookDeferredLink());

        DynamicLink.jsInitialize();
        controller.newIntent(view("https://word.page.link/?link=https%3A%2F%2Fexample.com%2Fsay%3Fq%3D%22hi%22"));
        DynamicLink.onFacebookDeferredLink("fb://deferred/2");
        // The inner link decodes %22 to a double quote, which the script literal escapes as a
        // backslash and quote.
        assertEquals("callbacks.DynamicLink.onDynamicLinkOpened(\"https://example.com/say?q=\\\"hi\\\"\")",
                EngineTestSupport.awaitScript("callbacks.DynamicLink.onDynamicLinkOpened"));
        assertEquals("callbacks.DynamicLink.onFacebookDeferredLink(\"fb://deferred/2\")",
                EngineTestSupport.awaitScript("callbacks.DynamicLink.onFacebookDeferredLink"));
        // A link sent as a script is not also kept for a later read.
        assertEquals("", DynamicLink.getOpenedDynamicLink());
        // Sending the Facebook link as a script leaves it stored; only eraseFacebookDeferredLink
        // empties it.
        assertEquals("fb://deferred/2", DynamicLink.getFacebookDeferredLink());
        DynamicLink.eraseFacebookDeferredLink();
        assertEquals("", DynamicLink.getFacebookDeferredLink());
    }

    @Test
    public void theStartAsksAppsFlyerAndFacebookForTheInstallsLink() {
        // Only the test gives the attribution stand-ins a link; the start, before the script is
        // ready, keeps each for the script to read.
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        try {
            // Sets the library fields before the activity is built, since the start asks both
            // libraries for the install's link.
            ReflectionHelpers.setField(appsFlyer, "deepLink", "https://example.com/af?w=2");
            ReflectionHelpers.setStaticField(AppLinkData.class, "deferredTargetUrl", "https://example.com/fb?w=3");
            Robolectric.buildActivity(AppActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://example.com/af?w=2", AppsFlyer.getDeepLink());
            assertEquals("https://example.com/fb?w=3", DynamicLink.getFacebookDeferredLink());
        } finally {
            ReflectionHelpers.setField(appsFlyer, "deepLink", "");
            ReflectionHelpers.setStaticField(AppLinkData.class, "deferredTargetUrl", "");
            DynamicLink.eraseFacebookDeferredLink();
        }
    }

    @Test
    public void kakaoLinkStartsTheSharingIntent() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Malformed server-callback JSON is left out rather than stopping the share.
        DynamicLink.sendKakaoLinkWithTemplateIdAndTemplateArgsAndServerCallbackJson(
                1234, "{\"word\":\"apple\",\"level\":3}", "{not json");
        // The share starts an activity whose data URI carries the template id and arguments as
        // query parameters.
        Uri sent = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("1234", sent.getQueryParameter("template_id"));
        // Numeric argument values arrive as strings ("3" from 3), and key order is not fixed, so
        // the pattern accepts either order.
        assertTrue(sent.getQueryParameter("template_args").matches(
                "\\{(\"word\":\"apple\",\"level\":\"3\"|\"level\":\"3\",\"word\":\"apple\")\\}"));
        assertNull(sent.getQueryParameter("server_callback_args"));
    }
}

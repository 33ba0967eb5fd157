/*
 * Tests the bridges between Java and the engine: script callbacks through JSCallback, HTTP calls
 * through Cocos2dxHttpClient, AESUtil decoding, KeyboardMapper remapping, haptics and
 * screen-capture reports. Results are read from log output: scripts through EngineTestSupport,
 * HTTP results under the client shadow's tag, and keys and haptics under the GL view's tag. Each
 * test gets a fresh AppActivity from @Before, which the engine-thread and GL-view calls use.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHttpClient;
import org.cocos2dx.lib.JSCallback;
import org.cocos2dx.lib.ShadowCocos2dxHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void scriptCallbacksRunOnTheEngineThread() throws Exception {
        // escapeString must produce a quoted literal in which the quote, backslash and newline
        // become \", \\ and \n; toJsonArray gives ["x","y"] for two strings and [] for an empty
        // list.
        JSCallback.invokeMethod("Test.onValue", new ArrayList<>(Arrays.asList(
                JSCallback.escapeString("a\"b\\c\nd"), JSCallback.toJsonArray(Arrays.asList("x", "y")),
                JSCallback.toJsonArray(Collections.emptyList()))));
        // A null argument list yields a call with empty parentheses.
        JSCallback.invokeMethod("Test.onNothing", null);
        // The calls only queue work; draining waits for a marker posted after them, so both
        // scripts are logged in call order.
        EngineTestSupport.drainEngineThread(activity);
        assertEquals(Arrays.asList("callbacks.Test.onValue(\"a\\\"b\\\\c\\nd\",[\"x\",\"y\"],[])",
                "callbacks.Test.onNothing()"), EngineTestSupport.scripts());
    }

    @Test
    public void httpResponsesAndFailuresReachTheNativeSide() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(201).setHeader("X-Test", "yes").setBody("hello"));
        server.start();
        // The last argument, 7, is the id that prefixes the logged outcome, as in "7 response".
        Cocos2dxHttpClient.enqueueRequest(new Request.Builder().url(server.url("/a")).build(), 5, 7);
        String response = awaitLog("7 response");
        // The logged response is the id, the status code, then the status line, headers, a blank
        // line and the body.
        assertTrue(response, response.startsWith("7 response 201\nHTTP/1.1 201\n"));
        assertTrue(response, response.contains("\nX-Test: yes") && response.endsWith("\n\nhello"));
        // Shutting the server makes the next request to it fail, so only the failure path logs for
        // id 8.
        server.shutdown();

        Cocos2dxHttpClient.enqueueRequest(new Request.Builder().url(server.url("/b")).build(), 5, 8);
        assertTrue(awaitLog("8 failure").contains("IOException") || awaitLog("8 failure").contains("Exception"));
    }

    @Test
    public void aesDecodeUsesTheKeyAndKeepsShortInput() throws Exception {
        // IV bytes run 0, 7, 14 up to 105, all within a signed byte.
        byte[] iv = new byte[16];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) (i * 7);
        }
        byte[] plain = "vocabulary data, more than a block".getBytes("UTF-8");
        // OFB without padding keeps the 34-byte plaintext at 34 bytes, longer than one 16-byte
        // block.
        Cipher cipher = Cipher.getInstance("AES/OFB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AESUtil.secretKey, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain);
        // aesDecode reads this layout: four leading bytes (left zero here), the 16-byte IV at
        // offsets 4 to 19, then the ciphertext, 54 bytes in all.
        byte[] data = new byte[20 + encrypted.length];
        System.arraycopy(iv, 0, data, 4, 16);
        System.arraycopy(encrypted, 0, data, 20, encrypted.length);

        assertArrayEquals(plain, AESUtil.aesDecode(data));
        byte[] tooShort = new byte[10];
        // A 10-byte input, shorter than the 20-byte header, comes back as the very same array
        // object, not a copy.
        assertTrue(tooShort == AESUtil.aesDecode(tooShort));
    }

    @Test
    public void keyboardMapperMapsKeysOfTheGlView() {
        // Keys are Android key codes as strings and values are engine codes; entry 30 holds a
        // non-number.
        KeyboardMapper.init("{\"29\": 65, \"30\": \"bad\", \"31\": 67}");
        KeyboardMapper.setActive(true);
        // While active, code 29 is sent as 65; code 40 has no entry and passes unchanged.
        Cocos2dxGLSurfaceView.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 29));
        Cocos2dxGLSurfaceView.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 40));
        KeyboardMapper.setActive(false);
        // Once inactive, 29 passes through unmapped.
        Cocos2dxGLSurfaceView.getInstance().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 29));
        KeyboardMapper.setActive(true);
        List<String> keys = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView")) {
            keys.add(item.msg);
        }
        // The entry that cannot be read does not stop 29 from being mapped.
        assertEquals(Arrays.asList("engine key 65", "engine key 40", "engine key 29"), keys);
    }

    @Test
    public void hapticFeedbackAndScreenCapture() throws Exception {
        HapticFeedback.trigger();
        // Expects keyboard-tap feedback with FLAG_IGNORE_GLOBAL_SETTING, read as the first item
        // under the GL view's tag.
        assertEquals("haptic " + HapticFeedbackConstants.KEYBOARD_TAP + " flags " + HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING,
                ShadowLog.getLogsForTag("Cocos2dxGLSurfaceView").get(0).msg);

        ScreenCapture.registerCallback();
        // The system reports a capture through the activity's screen-capture observer.
        Object handler = ReflectionHelpers.getField(activity, "mScreenCaptureCallbackHandler");
        Object observer = ReflectionHelpers.getField(handler, "mObserver");
        ReflectionHelpers.callInstanceMethod(observer, "onScreenCaptured");
        // Runs the main-looper work the observer posted before the script is awaited.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("callbacks.ScreenCapture.onDetected()", EngineTestSupport.awaitScript("callbacks.ScreenCapture"));
        ScreenCapture.unregisterCallback();
    }

    /**
     * Polls the HTTP client's log every 20 ms for up to 10 seconds, since the request finishes on
     * another thread; returns the first message with the prefix.
     */
    private static String awaitLog(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowCocos2dxHttpClient.TAG)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing logged for " + prefix);
    }
}

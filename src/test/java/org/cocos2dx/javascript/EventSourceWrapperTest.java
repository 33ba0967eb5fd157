/*
 * Tests EventSourceWrapper, which opens a server-sent event stream with the given headers and
 * sends each stream event to callbacks.EventSourceWrapper.onEvent as JSON carrying the stream id
 * and event type. The mock server serves two responses in turn: the first ends after one message,
 * causing an error and a reconnect, and the second is throttled so it stays open until stop.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EventSourceWrapperTest {
    private static JSONObject event(String type) throws Exception {
        // Each call scans every logged script from the start, so it returns the earliest event of
        // that type for s1; the second message is told apart by its data in the prefix.
        String script = EngineTestSupport.awaitScript("callbacks.EventSourceWrapper.onEvent({\"id\":\"s1\",\"eventType\":\"" + type + "\"");
        // The JSON argument is the text between the first '(' and the last ')' of the call.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    @Test
    public void streamEventsReachTheScriptUntilStopped() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream")
                    .setBody(": hello\nid: 7\ndata: hi\n\n"));
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/event-stream")
                    .setBody("data: again\n\n: more to come\n").throttleBody(13, 3, TimeUnit.SECONDS));

            EventSourceWrapper.startUrlHeaderStrInitialRetryDelayMaxRetryDelay(
                    "s1", server.url("/events").toString(), "{\"Authorization\":\"Bearer t\",\"X-Count\":3}", 1, 30);
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("Bearer t", request.getHeader("Authorization"));
            assertEquals("3", request.getHeader("X-Count"));

            event("opened");
            assertEquals("hello", event("comment").getString("comment"));
            JSONObject message = event("message").getJSONObject("messageEvent");
            assertEquals("hi", message.getString("data"));
            assertEquals("7", message.getString("lastEventId"));
            // The server ends the stream: an error, then the client reconnects after the retry delay.
            event("error");
            RecordedRequest retry = server.takeRequest(10, TimeUnit.SECONDS);
            // The reconnect carries the id 7 from the first stream as Last-Event-ID.
            assertEquals("7", retry.getHeader("Last-Event-ID"));

            // The second stream stays open until stopped; once closed it is not reconnected.
            event("message\",\"messageEvent\":{\"data\":\"again");
            ShadowLog.clear();
            EventSourceWrapper.stop("s1");
            event("closed");
            // No further request arrives within 3 seconds of the stop.
            assertNull(server.takeRequest(3, TimeUnit.SECONDS));
            // Stopping an id that was never started must return without throwing.
            EventSourceWrapper.stop("unknown");
        }
    }
}

/*
 * Runs server-sent-event connections keyed by ids that the caller chooses, and relays each
 * connection's lifecycle and messages to the script layer. Starting builds a request from a URL, a
 * JSON header object and retry delays, replaces any connection already held under that id, and
 * starts the new one. Each connection has its own listener, which keeps its id and sends every
 * callback as a JSON string to the single EventSourceWrapper.onEvent script method. The id and
 * eventType fields tell connections and event kinds apart.
 */
package org.cocos2dx.javascript;

import eventsource.BackoffFactory;
import eventsource.BackoffStrategy;
import eventsource.EventSourceConfig;
import eventsource.MessageEvent;
import eventsource.RequestBuilder;
import eventsource.RequestFactory;

import eventstream.EventSource;
import eventstream.EventSourceHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSourceWrapper {
    /**
     * An id is present from start until stop, or until a restart with the same id replaces it.
     */
    private static HashMap<String, EventSource> eventSources = new HashMap();

    public static void startUrlHeaderStrInitialRetryDelayMaxRetryDelay(
            final String id,
            final String url,
            final String jsonHeader,
            final int initialRetryDelay,
            final int maxRetryDelay
    ) {
        URI uri;
        try {
            // A malformed URL or malformed header JSON is rethrown unchecked, so the call fails
            // before any connection is built or an existing one is touched.
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }

        RequestBuilder requestBuilder = RequestFactory.forUri(uri)
                .timeout(3L, TimeUnit.SECONDS);

        try {
            JSONObject headers = new JSONObject(jsonHeader);
            Iterator<String> keysItr = headers.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                String value = headers.getString(key);
                // Each JSON key becomes one header, with its value read as a string, e.g.
                // {"Authorization":"Bearer x"}.
                requestBuilder = requestBuilder.header(key, value);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        BackoffStrategy backoffStrategy = BackoffFactory.defaultBackoff()
                .withMaxDelay(maxRetryDelay, TimeUnit.SECONDS);

        final EventSourceConfig.Builder builder = new EventSourceConfig.Builder(requestBuilder)
                .retryTime(initialRetryDelay, TimeUnit.SECONDS)
                .backoffStrategy(backoffStrategy);

        // The listener carries the id, so each event it reports can be matched to this connection.
        EventSource eventSource = new EventSource.Builder(new EventSourceListener(id), builder).build();
        // Reusing an id closes the source it held, so only the new one sends under that id.
        stop(id);
        // This must follow stop: in the reverse order, stop would find and close the new source
        // instead of the old one.
        eventSources.put(id, eventSource);
        eventSource.start();
    }

    public static void stop(String id) {
        // Removing before closing makes an unknown or already-stopped id a no-op.
        EventSource eventSource = eventSources.remove(id);
        if (eventSource != null) {
            eventSource.close();
        }
    }

    static class EventSourceListener implements EventSourceHandler {
        private final String eventSourceId;

        EventSourceListener(
            String eventSourceId
        ) {
            this.eventSourceId = eventSourceId;
        }

        @Override
        public void onComment(String comment) throws JSONException {
            JSONObject json = new JSONObject();
            // Example payload: {"id":"feed","eventType":"comment","comment":"ping"}.
            json.put("id", eventSourceId);
            json.put("eventType", "comment");
            json.put("comment", comment);
            ArrayList params = new ArrayList();
            params.add(json.toString());
            JSCallback.invokeMethod("EventSourceWrapper.onEvent", params);
        }

        @Override
        public void onOpen() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", eventSourceId);
            json.put("eventType", "opened");
            ArrayList params = new ArrayList();
            params.add(json.toString());
            JSCallback.invokeMethod("EventSourceWrapper.onEvent", params);
        }

        @Override
        public void onClose() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", eventSourceId);
            json.put("eventType", "closed");
            ArrayList params = new ArrayList();
            params.add(json.toString());
            JSCallback.invokeMethod("EventSourceWrapper.onEvent", params);
        }

        @Override
        public void onMessage(String event, MessageEvent messageEvent) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", eventSourceId);
            json.put("eventType", "message");
            {
                // The message payload nests the data and the last event id, e.g.
                // {"id":"feed","eventType":"message","messageEvent":{"data":"...","lastEventId":"7"}}.
                JSONObject messageEventJson = new JSONObject();
                messageEventJson.put("data", messageEvent.getData());
                messageEventJson.put("lastEventId", messageEvent.getLastEventId());
                json.put("messageEvent", messageEventJson);
            }
            ArrayList params = new ArrayList();
            params.add(json.toString());
            JSCallback.invokeMethod("EventSourceWrapper.onEvent", params);
        }

        @Override
        public void onError(Throwable t) {
            JSONObject json = new JSONObject();
            // This override declares no checked exceptions, so a JSONException is wrapped
            // unchecked; errorMessage holds the throwable's localized message.
            try {
                json.put("id", eventSourceId);
                json.put("eventType", "error");
                json.put("errorMessage", t.getLocalizedMessage());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ArrayList params = new ArrayList();
            params.add(json.toString());
            JSCallback.invokeMethod("EventSourceWrapper.onEvent", params);
        }
    }
}

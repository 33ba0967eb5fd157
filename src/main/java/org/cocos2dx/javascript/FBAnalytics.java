/*
 * Logs analytics events through a shared event logger, converting a JSON object string into a
 * Bundle of parameters. init creates the logger from the shared activity and must run before any
 * event is logged.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import appevents.EventLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FBAnalytics {
    private static EventLogger logger;
    public static AppActivity myActivity;

    public static void init() {
        logger = EventLogger.newLogger(myActivity);
    }

    private static Bundle jsonStringToBundle(String jsonString) {
        Bundle bundle = null;
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            bundle = new Bundle();
            Iterator<String> keysItr = json.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // Numbers become double entries and other values become strings, e.g.
                // {"level":3,"mode":"pvp"} gives level 3.0 and mode "pvp".
                double dValue = json.optDouble(key);
                if (!Double.isNaN(dValue)) {
                    bundle.putDouble(key, dValue);
                } else {
                    String value = json.getString(key);
                    bundle.putString(key, value);
                }
            }
        } catch (JSONException e) {
            Log.e("GoogleAnalytics", "failed to parse event data: " + jsonString );
            e.printStackTrace();
            return null;
        }
        return bundle;
    }

    public static void logEventWithNameAndData(String eventName, String eventData) {
        Bundle bundle = jsonStringToBundle(eventData);
        // When the JSON is malformed the bundle is null, and the event is dropped without being
        // logged.
        if (bundle == null)
            return;
        logger.logEvent(eventName, bundle);
    }

    public static void setUserId(String userId) {
        EventLogger.setUserId(userId);
    }
}

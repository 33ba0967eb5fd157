/*
 * Forwards analytics calls to Firebase Analytics, and user ids to Crashlytics as well, through
 * static methods. Both handles stay null until init runs, and init needs myActivity to be assigned
 * first. Any logging call made before that order is followed will fail. Event data arrives as a
 * JSON object string and is turned into a Bundle before logging. A string that fails to parse
 * causes that event to be dropped.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAnalytics {
    private static FirebaseAnalytics analytics;
    private static FirebaseCrashlytics crashlytics;

    public static AppActivity myActivity;

    public static void init() {
        analytics = FirebaseAnalytics.getInstance(myActivity);
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    /**
     * Numbers, and strings that optDouble can read as numbers, are stored as doubles. Anything
     * else, such as "abc" or true, is stored as text through getString. For example,
     * {"level":"5","mode":"easy"} gives level=5.0 and mode="easy". Malformed JSON is logged and
     * returns null.
     */
    private static Bundle jsonStringToBundle(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            Bundle bundle = new Bundle();
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                double value = json.optDouble(key);
                if (!Double.isNaN(value)) {
                    bundle.putDouble(key, value);
                } else {
                    // fall back to string
                    bundle.putString(key, json.getString(key));
                }
            }
            return bundle;
        } catch (JSONException e) {
            Log.e("GoogleAnalytics", "failed to parse event data: " + jsonString);
            e.printStackTrace();
            return null;
        }
    }

    public static void logEventWithNameAndData(String eventName, String dataString) {
        Bundle eventData = jsonStringToBundle(dataString);
        if (eventData == null) {
            return;
        }
        analytics.logEvent(eventName, eventData);
    }

    /**
     * Screen tracking is sent as an ordinary screen_view event, with the name in its screen_name
     * parameter.
     */
    public static void setCurrentScreen(String screenName) {
        Bundle eventData = new Bundle();
        eventData.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, eventData);
    }

    public static void setUserId(String userId) {
        analytics.setUserId(userId);
        crashlytics.setUserId(userId);
    }

    public static void setUserPropertyWithNameAndValue(String name, String value) {
        analytics.setUserProperty(name, value);
    }
}

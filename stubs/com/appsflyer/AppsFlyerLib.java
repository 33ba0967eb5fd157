// Stand-in for the AppsFlyer SDK (an attribution service, not here): records each event, user
// and ad revenue in the log and keeps a per-install AppsFlyer UID in the app's preferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "customerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + describe(eventValues));
    }

    public void logAdRevenue(AFAdRevenueData adRevenueData, Map<String, Object> additionalParameters) {
        Log.i(TAG, "adRevenue " + adRevenueData + " " + describe(additionalParameters));
    }

    /** Sorted, with each value's type, so that a run shows exactly what was sent. */
    private static String describe(Map<String, Object> values) {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : new TreeMap<>(values).entrySet()) {
            Object value = entry.getValue();
            text.append(text.length() > 1 ? ", " : "").append(entry.getKey()).append('=').append(value)
                    .append(" (").append(value == null ? "null" : value.getClass().getSimpleName()).append(')');
        }
        return text.append('}').toString();
    }
}

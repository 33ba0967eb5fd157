// Stand-in for the AppsFlyer SDK (an attribution service, not here): records each event, user
// and ad revenue in the log and keeps a per-install AppsFlyer UID in the app's preferences. Its
// deep-link lookup answers as for an install that came from no link (not found), on the main
// thread; only a test gives it a link, by reflection.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** The deep link that the install came from; empty: none. */
    private String deepLink = "";
    private DeepLinkListener deepLinkListener;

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

    public void subscribeForDeepLink(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    /** Looks up the install's deep link and hands the result to the subscribed listener. */
    public void start(Context context) {
        DeepLinkListener listener = deepLinkListener;
        if (listener != null) {
            DeepLinkResult result = new DeepLinkResult(deepLink.isEmpty() ? null : new DeepLink(deepLink));
            new Handler(Looper.getMainLooper()).post(() -> listener.onDeepLinking(result));
        }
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

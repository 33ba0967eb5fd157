// Stand-in for the Braze SDK (a customer-engagement service, not here): records each event,
// purchase and user change in the log, keeps the current user and whether the SDK is disabled,
// and drops events and user changes while it is disabled (a configuration still applies).
package com.braze;

import android.content.Context;
import android.util.Log;

import com.braze.configuration.BrazeConfig;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;

public class Braze {
    public static final String TAG = "Braze";
    private static Braze instance;
    private static boolean disabled;

    private BrazeUser currentUser = new BrazeUser("");

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    static void record(String what) {
        Log.i(TAG, (disabled ? "dropped, SDK disabled: " : "") + what);
    }

    public static void configure(Context context, BrazeConfig config) {
        Log.i(TAG, "configure " + config);
    }

    public static void disableSdk(Context context) {
        disabled = true;
        Log.i(TAG, "SDK disabled");
    }

    public static void enableSdk(Context context) {
        disabled = false;
        Log.i(TAG, "SDK enabled");
    }

    public static boolean isDisabled() {
        return disabled;
    }

    /** Forgets the current user; the anonymous user takes its place. */
    public static synchronized void wipeData(Context context) {
        getInstance(context).currentUser = new BrazeUser("");
        Log.i(TAG, "data wiped");
    }

    public BrazeUser getCurrentUser() {
        return currentUser;
    }

    public void changeUser(String userId) {
        changeUser(userId, null);
    }

    public void changeUser(String userId, String sdkAuthSignature) {
        record("changeUser " + userId + (sdkAuthSignature == null ? "" : " signature=" + sdkAuthSignature));
        if (!disabled) {
            currentUser = new BrazeUser(userId);
        }
    }

    public void logCustomEvent(String eventName, BrazeProperties properties) {
        record("event " + eventName + " " + properties);
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price, int quantity, BrazeProperties properties) {
        record("purchase " + productId + " " + price + " " + currencyCode + " x" + quantity + " " + properties);
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTrackingEnabled) {
        record("googleAdvertisingId " + id + " limitAdTracking=" + limitAdTrackingEnabled);
    }
}

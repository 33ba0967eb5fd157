/*
 * Static bridge from JavaScript to the AppsFlyer SDK: it sets the customer user ID, reads the
 * AppsFlyer UID, and logs events and ad revenue whose data arrives as JSON strings. It also holds
 * one pending deep link in the default SharedPreferences under appsFlyerDeepLink. Once
 * setReadyForDeepLink has been called, each new link is announced through AppsFlyer.onDeepLink;
 * JavaScript reads it with getDeepLink and clears it with removeDeepLink. Methods that use a
 * context or preferences need myActivity set through SetActivity first.
 */
package org.cocos2dx.javascript;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyer {
    private static final String TAG = "AppsFlyer";
    public static AppActivity myActivity;

    public static void SetActivity(AppActivity activity) {
        myActivity = activity;
    }

    public static String getAppsFlyerUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(myActivity);
    }

    public static void init() {
    }
    
    public static void setUserId(final String UserId) {
        AppsFlyerLib.getInstance().setCustomerUserId(UserId);
    }

    /**
     * Only ever switched on; links set before that are stored silently and are seen only if
     * JavaScript calls getDeepLink.
     */
    public static boolean readyForDeepLink = false;

    public static void setReadyForDeepLink() {
        readyForDeepLink = true;
    }

    public static void removeDeepLink() {
        // apply writes to disk in the background, but the in-memory value is removed at once, so a
        // getDeepLink that follows already returns an empty string.
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(myActivity);
        SharedPreferences.Editor myEditor = myPreferences.edit();
        myEditor.remove("appsFlyerDeepLink");
        myEditor.apply();
    }

    public static void setDeepLink(final String deepLink) {
        // Each call overwrites the stored link; the notification carries no arguments, so
        // JavaScript gets the link from getDeepLink. Exceptions are swallowed, so a link may be
        // neither stored nor announced.
        try {
            SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(myActivity);
            SharedPreferences.Editor myEditor = myPreferences.edit();
            myEditor.putString("appsFlyerDeepLink", deepLink);
            myEditor.apply();
            if (readyForDeepLink)
                JSCallback.invokeMethod("AppsFlyer.onDeepLink", null);
        } catch (Exception ignored) {
        }
    }

    public static String getDeepLink()
    {
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(myActivity);
        // Returns an empty string when no link is stored or it was removed.
        return myPreferences.getString("appsFlyerDeepLink", "");
    }
    
    public static void logEventWithNameAndData(final String eventName, final String eventData) {
        final Map<String, Object> dataMap = jsonStringToMap(eventData);

        // Invalid JSON makes jsonStringToMap return null, and the event is then dropped after the
        // parse error is logged.
        if (dataMap == null)
            return;

        AppsFlyerLib.getInstance().logEvent(myActivity, eventName, dataMap);
    }
    
    private static Map<String, Object> jsonStringToMap(String jsonString) {
        try {
            final JSONObject json = new JSONObject(jsonString);
            final Map<String, Object> map = new HashMap<String, Object>();
            final Iterator<String> keys = json.keys();
            
            while (keys.hasNext()) {
                final String key = keys.next();
                // optDouble gives NaN for anything not readable as a number, so numbers and
                // numeric strings become Double and the rest become text via getString; e.g.
                // {"level":"3","mode":"hard","vip":true} gives level=3.0, mode="hard" and
                // vip="true".
                final double value = json.optDouble(key);
                
                if (!Double.isNaN(value)) {
                    map.put(key, value);
                } else {
                    map.put(key, json.getString(key));
                }
            }
            return map;
        } catch (JSONException e) {
            Log.e(TAG, "failed to parse event data: " + jsonString);
            e.printStackTrace();
            return null;
        }
    }
    
    public static void logAdRevenue(final String revenueDataJson) {
        try {
            final JSONObject revenueData = new JSONObject(revenueDataJson);

            // パラメータ（未指定時はデフォルト値）
            final String monetizationNetwork = revenueData.optString("monetizationNetwork", "admob");
            final String mediationNetworkStr = revenueData.optString("mediationNetworkStr", "GOOGLE_ADMOB");
            final String currencyCode = revenueData.optString("currencyCode", "USD");
            // Revenue is passed on as given; 0.0 is sent when the field is missing or not numeric.
            final double revenue = revenueData.optDouble("revenue", 0.0);

            // MediationNetworkを取得
            MediationNetwork mediationNetwork;
            // 文字列をMediationNetwork enumに変換（大文字小文字を無視）
            String networkKey = mediationNetworkStr.toUpperCase();
            // valueOf needs the exact enum constant name after upper-casing, e.g. "google_admob"
            // finds GOOGLE_ADMOB. The catch maps the aliases CUSTOM and DIRECT_MONETIZATION and
            // sends anything else to CUSTOM_MEDIATION with a warning.
            try {
                mediationNetwork = MediationNetwork.valueOf(networkKey);
            } catch (IllegalArgumentException e) {
                // マッチしない場合は別名を確認し、それ以外はCUSTOM_MEDIATIONを使用
                if ("CUSTOM".equals(networkKey)) {
                    mediationNetwork = MediationNetwork.CUSTOM_MEDIATION;
                } else if ("DIRECT_MONETIZATION".equals(networkKey)) {
                    mediationNetwork = MediationNetwork.DIRECT_MONETIZATION_NETWORK;
                } else {
                    mediationNetwork = MediationNetwork.CUSTOM_MEDIATION;
                    Log.w(TAG, "Unknown mediation network: " + mediationNetworkStr + ", using CUSTOM_MEDIATION");
                }
            }

            // AFAdRevenueDataを作成
            final AFAdRevenueData adRevenueData = new AFAdRevenueData(
                monetizationNetwork,
                mediationNetwork,
                currencyCode,
                revenue
            );

            // 追加パラメータを変換
            final Map<String, Object> additionalParams = new HashMap<>();
            if (revenueData.has("additionalParams")) {
                // getJSONObject throws when additionalParams is not an object, and that skips
                // logging the revenue entirely.
                final JSONObject additionalParamsJson = revenueData.getJSONObject("additionalParams");
                final Iterator<String> keys = additionalParamsJson.keys();

                while (keys.hasNext()) {
                    final String key = keys.next();
                    final Object value = additionalParamsJson.get(key);

                    // Four keys are matched case-insensitively and renamed to lower case, e.g.
                    // AD_UNIT or Ad_Unit becomes ad_unit. If two spellings of one key appear, the
                    // later one in iteration order wins.
                    if (key.equalsIgnoreCase("COUNTRY")) {
                        additionalParams.put("country", value);
                    } else if (key.equalsIgnoreCase("AD_UNIT")) {
                        additionalParams.put("ad_unit", value);
                    } else if (key.equalsIgnoreCase("AD_TYPE")) {
                        additionalParams.put("ad_type", value);
                    } else if (key.equalsIgnoreCase("PLACEMENT")) {
                        additionalParams.put("placement", value);
                    } else {
                        // その他のパラメータもそのまま追加
                        additionalParams.put(key, value);
                    }
                }
            }

            // 広告収益を送信
            AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParams);

            Log.d(TAG, String.format("Ad revenue sent to AppsFlyer - Revenue: %.6f %s, Network: %s",
                revenue, currencyCode, monetizationNetwork));

        } catch (Exception e) {
            // Errors are only logged here; this method reports nothing back to JavaScript.
            Log.e(TAG, "Failed to send ad revenue to AppsFlyer: " + e.getMessage(), e);
        }
    }
}

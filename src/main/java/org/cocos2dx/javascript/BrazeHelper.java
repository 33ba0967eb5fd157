/*
 * Bridges calls from the game's script layer to the Braze SDK: setup, custom events and purchases,
 * user profile attributes, switching users, and disabling the SDK or wiping its data. Every method
 * reads the shared static activity, so that field has to be assigned before the first call. The
 * initializer posts its work to the UI thread, while the other methods call the SDK on whichever
 * thread calls them. Inputs arrive as primitives and JSON strings; the JSON is parsed here, and
 * small integers are mapped to SDK enums.
 */
package org.cocos2dx.javascript;

import advertising.AdvertisingIdHelper;

import android.util.Log;

import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.configuration.BrazeConfig;
import com.braze.enums.Gender;
import com.braze.enums.Month;
import com.braze.enums.NotificationSubscriptionType;
import com.braze.models.outgoing.BrazeProperties;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrazeHelper {
    /**
     * Shared context for every SDK call here; the initializer also posts work to the UI thread
     * with it and reads the sender id string resource from it.
     */
    public static AppActivity myActivity;

    public static void disableSDK() {
        Braze.disableSdk(myActivity);
    }

    public static void initWithApiKeyCustomEndPointSessionTimeout(
            final String apiKey,
            final String customEndpoint,
            final int sessionTimeout
    ) {
        // The configure sequence runs later on the UI thread, so this method returns before the
        // SDK is configured.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Disabling first means the new key, endpoint and timeout are applied while the
                // SDK is off, and the isDisabled check below then turns it back on with that
                // configuration.
                Braze.disableSdk(myActivity);

                BrazeConfig brazeConfig = new BrazeConfig.Builder()
                        .setApiKey(apiKey)
                        .setCustomEndpoint(customEndpoint)
                        .setSessionTimeout(sessionTimeout)

                        .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                        .setFirebaseCloudMessagingSenderIdKey(myActivity.getString(R.string.gcm_defaultSenderId))

                        .build();
                Braze.configure(myActivity, brazeConfig);

                if (Braze.isDisabled()) {
                    Braze.enableSdk(myActivity);
                }
            }
        });
    }

    public static void logEventWithNameAndData(String eventName, String jsonEventData) {
        JSONObject eventData = null;
        try {
            // Malformed JSON drops the event: the exception is logged and no custom event is sent.
            // For example, "{\"level\":5}" is sent, while "level=5" is only logged.
            eventData = new JSONObject(jsonEventData);
            Braze.getInstance(myActivity).logCustomEvent(eventName, new BrazeProperties(eventData));
        } catch (JSONException e) {
            Log.e("BrazeHelper", "failed to parse event properties: " + jsonEventData);
            e.printStackTrace();
        }
    }

    public static void logPurchaseCurrencyPriceQuantityData(String productId, String currencyCode, int price, int quantity, String jsonProperties) {
        JSONObject properties = null;
        try {
            properties = new JSONObject(jsonProperties);
            // The int price becomes a BigDecimal with no fractional part, so 1200 stays 1200. If
            // the properties fail to parse, the purchase is skipped, as events are above.
            Braze.getInstance(myActivity).logPurchase(productId, currencyCode, BigDecimal.valueOf(price), quantity, new BrazeProperties(properties));
        } catch (JSONException e) {
            Log.e("BrazeHelper", "failed to parse event properties: " + jsonProperties);
            e.printStackTrace();
        }
    }

    public static void setAttributeArrayForKey(String jsonArrayString, String key) {
        JSONArray jsonArray = null;
        try {
            // The string must be a JSON array; on a parse failure the attribute is left as it was.
            jsonArray = new JSONArray(jsonArrayString);
            Braze.getInstance(myActivity).getCurrentUser().setCustomUserAttribute(key, jsonArray);
        } catch (JSONException e) {
            Log.e("BrazeHelper", "failed to parse attribute array: " + jsonArrayString);
            e.printStackTrace();
        }
    }

    public static void setAttributeBooleanForKey(boolean value, String key) {
        Braze.getInstance(myActivity).getCurrentUser().setCustomUserAttribute(key, value);
    }

    public static void setAttributeDateForKey(int epochSeconds, String key) {
        Braze.getInstance(myActivity).getCurrentUser().setCustomUserAttributeToSecondsFromEpoch(key, epochSeconds);
    }

    public static void setAttributeDoubleForKey(float value, String key) {
        Braze.getInstance(myActivity).getCurrentUser().setCustomUserAttribute(key, value);
    }

    public static void setAttributeStringForKey(String value, String key) {
        Braze.getInstance(myActivity).getCurrentUser().setCustomUserAttribute(key, value);
    }

    public static void setCountry(String value) {
        Braze.getInstance(myActivity).getCurrentUser().setCountry(value);
    }

    public static void setDateOfBirth(int year, int month, int dayInMonth) {
        Braze.getInstance(myActivity).getCurrentUser().setDateOfBirth(year, Month.getMonth(month), dayInMonth);
    }

    public static void setEmail(String value) {
        Braze.getInstance(myActivity).getCurrentUser().setEmail(value);
    }

    public static void setEmailNotificationSubscriptionType(int _type) {
        // 0 maps to OPTED_IN and 1 to SUBSCRIBED; any other value, including negatives, falls
        // through to UNSUBSCRIBED.
        NotificationSubscriptionType type = (
            _type == 0 ? NotificationSubscriptionType.OPTED_IN : (
                _type == 1 ? NotificationSubscriptionType.SUBSCRIBED : NotificationSubscriptionType.UNSUBSCRIBED
            )
        );
        Braze.getInstance(myActivity).getCurrentUser().setEmailNotificationSubscriptionType(type);
    }

    public static void setFirstName(String value) {
        Braze.getInstance(myActivity).getCurrentUser().setFirstName(value);
    }

    public static void setGender(int _type) {
        // 0 maps to MALE and 1 to FEMALE; every other value maps to PREFER_NOT_TO_SAY.
        Gender gender = (
            _type == 0 ? Gender.MALE : (
                _type == 1 ? Gender.FEMALE : Gender.PREFER_NOT_TO_SAY
            )
        );
        Braze.getInstance(myActivity).getCurrentUser().setGender(gender);
    }

    public static void setGoogleAdvertisingId() {
        // Any exception while fetching or forwarding the id is printed and swallowed, so callers
        // such as the user-switch method carry on.
        try {
            AdvertisingIdHelper.AdvertisingIdInfo advertisingIdInfo = AdvertisingIdHelper.getAdvertisingIdInfo(myActivity);

            Braze.getInstance(myActivity).setGoogleAdvertisingId(advertisingIdInfo.getId(), advertisingIdInfo.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHomeCity(String value) {
        Braze.getInstance(myActivity).getCurrentUser().setHomeCity(value);
    }

    public static void setLanguage(String value) {
        Braze.getInstance(myActivity).getCurrentUser().setLanguage(value);
    }

    public static void setLastName(String value) {
        Braze.getInstance(myActivity).getCurrentUser().setLastName(value);
    }

    public static void setPhoneNumber(String value) {
        Braze.getInstance(myActivity).getCurrentUser().setPhoneNumber(value);
    }

    public static void setPushNotificationSubscriptionType(int _type) {
        // Uses the same integer mapping as the email setter.
        NotificationSubscriptionType type = (
            _type == 0 ? NotificationSubscriptionType.OPTED_IN : (
                _type == 1 ? NotificationSubscriptionType.SUBSCRIBED : NotificationSubscriptionType.UNSUBSCRIBED
            )
        );
        Braze.getInstance(myActivity).getCurrentUser().setPushNotificationSubscriptionType(type);
    }

    /**
     * Returns true when a user change was requested and false when the id already matches. For
     * example, with current user "u1", ("u1", "") returns false, and ("u2", "") switches to "u2"
     * and returns true.
     */
    public static boolean setUserIdAuthSignature(String userId, String authSignature) {
        // The advertising id is refreshed on every call, before the comparison, whether or not the
        // user changes.
        setGoogleAdvertisingId();

        BrazeUser currentUser = Braze.getInstance(myActivity).getCurrentUser();
        if (currentUser == null || !currentUser.getUserId().equals(userId)) {
            // An empty signature selects the overload without authentication.
            if (authSignature.isEmpty()) {
                Braze.getInstance(myActivity).changeUser(userId);
            } else {
                Braze.getInstance(myActivity).changeUser(userId, authSignature);
            }
            return true;
        }
        return false;
    }

    public static void unsetAttributeForKey(String key) {
        Braze.getInstance(myActivity).getCurrentUser().unsetCustomUserAttribute(key);
    }

    public static void wipeData() {
        Braze.wipeData(myActivity);
    }
}

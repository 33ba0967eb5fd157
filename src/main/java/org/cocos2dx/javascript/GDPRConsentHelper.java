/*
 * Wraps a consent SDK for ad privacy consent and reports each outcome to a script callback as a
 * JSON string. init stores the activity and its consent information; before init the query methods
 * return UNKNOWN or false, and resetConsent does nothing. A consent check first refreshes the
 * consent information, then loads and shows the form if one is required, and finally reports
 * either an error or the current status. The privacy options form uses the same error-or-status
 * reporting and runs on the UI thread.
 */
package org.cocos2dx.javascript;

import consent.ConsentForms;
import consent.ConsentInformation;
import consent.ConsentRequestParameters;
import consent.DebugSettings;
import consent.FormError;

import android.app.Activity;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONObject;

public class GDPRConsentHelper {
    private static final String TAG = "GDPRConsentHelper";
    private static Activity appActivity;
    private static ConsentInformation consentInformation;

    public static boolean canRequestAds() {
        return consentInformation == null ? false : consentInformation.canRequestAds();
    }

    public static void checkAndRequestConsent(boolean forceTestMode) {
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();

        // Test mode only adds debug settings; the rest of the request is built the same way in
        // both modes.
        if (forceTestMode) {
            // 테스트 모드: 디버그 지역 설정 및 테스트 디바이스 등록
            String hashedDeviceId = getHashedDeviceId();
            Log.d(TAG, "Test Device Hashed ID: " + hashedDeviceId);

            // Setting the debug geography to the EEA makes the consent flow behave as it does for
            // that region while testing.
            DebugSettings.Builder debugSettingsBuilder = new DebugSettings.Builder(appActivity)
                    .setDebugGeography(DebugSettings.DEBUG_GEOGRAPHY_EEA);

            // Hashing returns "" on failure; then no test device is registered, but the debug
            // geography still applies.
            if (!hashedDeviceId.isEmpty()) {
                debugSettingsBuilder.addTestDeviceHashedId(hashedDeviceId);
            }

            builder.setConsentDebugSettings(debugSettingsBuilder.build());
        }

        ConsentRequestParameters requestParameters = builder
                .setTagForUnderAgeOfConsent(false)
                .build();

        // init must have run first, because consentInformation is used here without a null check.
        consentInformation.requestConsentInfoUpdate(
                appActivity,
                requestParameters,
                () -> {
                    // 동의 정보 업데이트 성공
                    ConsentForms.loadAndShowConsentFormIfRequired(
                            appActivity,
                            (FormError formError) -> {
                                // An error goes to onConsentFormError as {"error": message} and
                                // stops here; otherwise the status JSON is sent.
                                if (formError != null) {
                                    Log.e(TAG, "loadAndShowConsentFormIfRequired error: " + formError.getMessage());
                                    JSONObject json = new JSONObject();
                                    putJSON(json, "error", formError.getMessage());
                                    ArrayList<String> params = new ArrayList<>();
                                    params.add(json.toString());
                                    JSCallback.invokeMethod("GDPRConsentCallback.onConsentFormError", params);
                                    return;
                                }
                                // 동의 폼이 닫혀서 사용자가 선택함
                                sendConsentStatus("GDPRConsentCallback.onConsentFormDismissed");
                            });
                },
                (FormError formError) -> {
                    // 동의 정보 업데이트 실패
                    Log.e(TAG, "Consent info update failed: " + formError.getMessage());
                    // A failed update shows no form and reports {"error": message}.
                    JSONObject json = new JSONObject();
                    putJSON(json, "error", formError.getMessage());
                    ArrayList<String> params = new ArrayList<>();
                    params.add(json.toString());
                    JSCallback.invokeMethod("GDPRConsentCallback.onConsentCheckFailed", params);
                });
    }

    public static int getConsentStatus() {
        return consentInformation == null ? ConsentInformation.UNKNOWN : consentInformation.getConsentStatus();
    }

    /**
     * Produces {"status": <int>, "canRequestAds": <bool>}, falling back to UNKNOWN and false
     * before init.
     */
    private static String getConsentStatusJson() {
        JSONObject json = new JSONObject();

        if (consentInformation != null) {
            putJSON(json, "status", consentInformation.getConsentStatus());
            putJSON(json, "canRequestAds", consentInformation.canRequestAds());
        } else {
            putJSON(json, "status", ConsentInformation.UNKNOWN);
            putJSON(json, "canRequestAds", false);
        }

        return json.toString();
    }

    private static String getHashedDeviceId() {
        String deviceId = Helper.getDeviceId();

        if (deviceId == null || deviceId.isEmpty()) {
            Log.e(TAG, "Device ID를 가져올 수 없음");
            return "";
        }

        try {
            // MD5 of the device id bytes in the platform default charset gives 16 bytes, which
            // print as 32 hex characters.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(deviceId.getBytes());
            byte[] digest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into a value from 0 to 255, so it prints as
                // exactly two hex digits: -1 becomes "ff" and 10 becomes "0a".
                hexString.append(String.format("%02x", b & 0xff));
            }

            // Uppercasing with Locale.US keeps the result independent of the device language, so
            // "0a" becomes "0A".
            return hexString.toString().toUpperCase(Locale.US);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "MD5 해시 생성 실패", e);
            return "";
        }
    }

    public static void init(Activity activity) {
        appActivity = activity;
        consentInformation = ConsentForms.getConsentInformation(activity);
    }

    public static boolean isPrivacyOptionsRequired() {
        return consentInformation == null ? false : consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * JSON failures are wrapped unchecked, so this helper can be called inside the callbacks
     * without try blocks.
     */
    private static void putJSON(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException("JSON put failed: " + e.getMessage());
        }
    }

    /**
     * 동의 상태 리셋
     */
    public static void resetConsent() {
        if (consentInformation != null) {
            consentInformation.reset();
            Log.d(TAG, "Consent reset");

            JSONObject json = new JSONObject();
            putJSON(json, "success", true);
            ArrayList<String> params = new ArrayList<>();
            params.add(json.toString());
            // Script is notified with {"success":true} only when a reset actually happened.
            JSCallback.invokeMethod("GDPRConsentCallback.onConsentReset", params);
        }
    }

    private static void sendConsentStatus(String callbackName) {
        String json = getConsentStatusJson();
        ArrayList<String> params = new ArrayList<>();
        params.add(json);
        JSCallback.invokeMethod(callbackName, params);
    }

    public static void showPrivacyOptionsForm() {
        if (appActivity == null) {
            Log.e(TAG, "Activity is null");
            return;
        }

        // The form is shown from the UI thread, so this method returns before the user responds.
        appActivity.runOnUiThread(
                () -> {
                    ConsentForms.showPrivacyOptionsForm(appActivity, (FormError formError) -> {
                        // An error goes to onPrivacyOptionsError; otherwise the current status
                        // JSON is sent.
                        if (formError != null) {
                            Log.e(TAG, "Privacy options form error: " + formError.getMessage());
                            JSONObject json = new JSONObject();
                            putJSON(json, "error", formError.getMessage());
                            ArrayList<String> params = new ArrayList<>();
                            params.add(json.toString());
                            JSCallback.invokeMethod("GDPRConsentCallback.onPrivacyOptionsError", params);
                            return;
                        }
                        // 폼이 닫혀서 사용자의 선택이 반영됨
                        sendConsentStatus("GDPRConsentCallback.onPrivacyOptionsDismissed");
                    });
                });
    }
}

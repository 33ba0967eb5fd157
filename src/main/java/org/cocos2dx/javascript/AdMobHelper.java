/*
 * Drives Google Mobile Ads rewarded ads for the Cocos JavaScript layer and sends results back as
 * JSON strings through JSCallback. The expected order is: set myActivity, call initialize, wait
 * for AdMobCallback.onInitialized, then call loadRewardedAd and finally showRewardedAd.
 * AdMobInitializationListener sends onInitialized and also sets isInitialized. Load and show post
 * their work onto myActivity's UI thread and share one static rewardedAd slot. A successful load
 * fills that slot, and a load failure, show failure, dismissal or destroy empties it. Results go
 * to onLoadComplete, onRewardComplete and onAdEvent.
 */
package org.cocos2dx.javascript;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import android.os.BaseBundle;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.JSCallback;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdMob広告の表示・コールバック処理
 */
public class AdMobHelper {
    private static final String TAG = "AdMobHelper";

    // テスト広告ユニットID
    private static final String TEST_REWARDED_AD_ID = "ca-app-pub-3940256099942544/5224354917";

    // プロダクション広告ユニットID
    static String prodRewardedAdId;

    // テストモードフラグ（デフォルトはfalse）
    static boolean isTestMode = false;

    /**
     * True only after AdMobInitializationListener reports that SDK initialization finished, not
     * when initialize returns; destroy resets it so that initialize can run again.
     */
    static boolean isInitialized = false;
    /**
     * Null means no ad is ready to show; showRewardedAd checks it only when its UI-thread task
     * runs.
     */
    private static RewardedAd rewardedAd;

    /**
     * Turns the checked JSONException from JSONObject.put into an unchecked RuntimeException that
     * keeps the message, so the JSON-building code needs no try blocks; a null value removes the
     * key instead of failing.
     */
    static void putJSON(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException("JSON put failed: " + e.getMessage());
        }
    }

    /**
     * Must be set by the app before initialize: initialize will not start the SDK without it, and
     * load and show run their work through its runOnUiThread and pass it to the SDK.
     */
    public static AppActivity myActivity;

    /**
     * Keeps prodRewardedAdId and isTestMode, and does not stop a load already in flight, whose
     * callback can refill rewardedAd afterwards.
     */
    public static void destroy() {
        rewardedAd = null;
        isInitialized = false;
    }

    // 現在の広告IDを取得（テストモードかどうかで使い分け）
    public static String getCurrentAdId() {
        // Makes the same choice as loadRewardedAd: test mode wins over a configured production ID,
        // and outside test mode the result is null when no production ID was set.
        return isTestMode ? TEST_REWARDED_AD_ID : prodRewardedAdId;
    }

    // テストモードが有効かチェック
    public static boolean isTestMode() {
        return isTestMode;
    }

    /**
     * Only logs and reports false; each caller decides what to tell JavaScript, and showRewardedAd
     * tells it nothing.
     */
    public static boolean checkInitialized() {
        if (!isInitialized) {
            Log.e(TAG, "AdMob is not initialized. Call initialize() first.");
            return false;
        }
        return true;
    }

        // AdMobを初期化
    public static void initialize(String rewardedAdId, boolean testMode) {
        // Arguments are ignored once initialization has completed; a second call made while the
        // SDK is still initializing passes this check and starts another init thread.
        if (isInitialized) {
            return;
        }

        // 広告IDを保存
        if (rewardedAdId != null && !rewardedAdId.isEmpty()) {
            // A null or empty ID keeps the production ID stored earlier instead of clearing it.
            prodRewardedAdId = rewardedAdId;
        }

        // テストモードフラグを保存
        isTestMode = testMode;

        // MobileAds.initialize runs on a new background thread with the context from
        // Cocos2dxActivity.getContext(); the listener sets isInitialized later, so this method
        // returns before initialization is done.
        if (myActivity != null) {
            new Thread(() -> MobileAds.initialize(Cocos2dxActivity.getContext(), new AdMobInitializationListener())).start();
        } else {
            Log.e(TAG, "Failed to get activity");
        }
    }

    // プロダクション広告IDを後から設定
    public static void setProductionAdId(String rewardedAdId) {
        // Follows the same empty-ID rule as initialize; the ID is read when the load task runs, so
        // a change affects only later loads.
        if (rewardedAdId != null && !rewardedAdId.isEmpty()) {
            prodRewardedAdId = rewardedAdId;
            Log.d(TAG, "Production ad ID updated: " + rewardedAdId);
        }
    }

    // テストモードを後から変更
    public static void setTestMode(boolean testMode) {
        // Affects only later loads: an ad already in rewardedAd stays tied to the unit it was
        // loaded from, and the onInitialized payload already sent is not updated.
        isTestMode = testMode;
    }

    // リワード広告をロード
    public static void loadRewardedAd() {
        // This failure is reported on the calling thread right away, while other load results come
        // from the posted task or from SDK callbacks.
        if (!checkInitialized()) {
            // 未初期化の場合はエラーを返す
            JSONObject errorData = new JSONObject();
            putJSON(errorData, "success", false);
            putJSON(errorData, "error", "AdMob not initialized");
            ArrayList<String> args = new ArrayList<String>();
            args.add(errorData.toString());
            JSCallback.invokeMethod("AdMobCallback.onLoadComplete", args);
            return;
        }


        // Each path of the posted task ends in an onLoadComplete call carrying either
        // {success:true} or {success:false, error}.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                // プロダクション広告IDとテストモードの組み合わせチェック
                if (!isTestMode && (prodRewardedAdId == null || prodRewardedAdId.isEmpty())) {
                    Log.e(TAG, "Production ad ID not set");
                    JSONObject errorData = new JSONObject();
                    putJSON(errorData, "success", false);
                    putJSON(errorData, "error", "Production ad ID not configured");
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(errorData.toString());
                    JSCallback.invokeMethod("AdMobCallback.onLoadComplete", args);
                    return;
                }

                // 広告IDを動的に選択
                String adId = isTestMode ? TEST_REWARDED_AD_ID : prodRewardedAdId;

                // Overlapping loads are not prevented: whichever callback arrives last decides
                // rewardedAd, and a late failure clears an ad loaded earlier.
                RewardedAd.load(myActivity, adId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d(TAG, "Rewarded ad loaded");
                        rewardedAd = ad;
                        // setupRewardedAdCallbacks reads the static field, so it must follow the
                        // assignment. It also runs before onLoadComplete, so a show started from
                        // that callback already has its listeners.
                        setupRewardedAdCallbacks();

                        JSONObject successData = new JSONObject();
                        putJSON(successData, "success", true);
                        ArrayList<String> args = new ArrayList<String>();
                        args.add(successData.toString());
                        JSCallback.invokeMethod("AdMobCallback.onLoadComplete", args);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "Rewarded ad failed to load: " + loadAdError.getMessage());
                        // Also discards any earlier ad that was loaded but not yet shown.
                        rewardedAd = null;

                        JSONObject errorData = new JSONObject();
                        putJSON(errorData, "success", false);
                        putJSON(errorData, "error", loadAdError.getMessage());
                        ArrayList<String> args = new ArrayList<String>();
                        args.add(errorData.toString());
                        JSCallback.invokeMethod("AdMobCallback.onLoadComplete", args);
                    }
                });
            }
        });
    }

    // リワード広告のコールバックを設定
    private static void setupRewardedAdCallbacks() {
        if (rewardedAd == null) {
            return;
        }

        // Each full-screen event is sent to AdMobCallback.onAdEvent as {event: callback name},
        // with error added on show failure; the reward itself is not reported here but through
        // onRewardComplete.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "Rewarded ad showed");
                JSONObject eventData = new JSONObject();
                putJSON(eventData, "event", "onAdShowedFullScreenContent");
                ArrayList<String> args = new ArrayList<String>();
                args.add(eventData.toString());
                JSCallback.invokeMethod("AdMobCallback.onAdEvent", args);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e(TAG, "Rewarded ad failed to show: " + adError.getMessage());
                // After a show failure the ad is dropped, so the next show answers "Ad not ready"
                // unless a new load succeeds first.
                rewardedAd = null;
                JSONObject eventData = new JSONObject();
                putJSON(eventData, "event", "onAdFailedToShowFullScreenContent");
                putJSON(eventData, "error", adError.getMessage());
                ArrayList<String> args = new ArrayList<String>();
                args.add(eventData.toString());
                JSCallback.invokeMethod("AdMobCallback.onAdEvent", args);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d(TAG, "Rewarded ad dismissed");
                // Rewarded ads are single use: clearing the slot after dismissal makes JavaScript
                // load again before the next show.
                rewardedAd = null;
                JSONObject eventData = new JSONObject();
                putJSON(eventData, "event", "onAdDismissedFullScreenContent");
                ArrayList<String> args = new ArrayList<String>();
                args.add(eventData.toString());
                JSCallback.invokeMethod("AdMobCallback.onAdEvent", args);
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "Rewarded ad clicked");
                JSONObject eventData = new JSONObject();
                putJSON(eventData, "event", "onAdClicked");
                ArrayList<String> args = new ArrayList<String>();
                args.add(eventData.toString());
                JSCallback.invokeMethod("AdMobCallback.onAdEvent", args);
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "Rewarded ad impression recorded");
                JSONObject eventData = new JSONObject();
                putJSON(eventData, "event", "onAdImpression");
                ArrayList<String> args = new ArrayList<String>();
                args.add(eventData.toString());
                JSCallback.invokeMethod("AdMobCallback.onAdEvent", args);
            }
        });

        // A paid event can arrive after dismissal has already cleared rewardedAd, or after a newer
        // ad replaced it, so adInfo is read from the ad that this listener is set on.
        final RewardedAd ad = rewardedAd;
        // Revenue is forwarded as {event:"onPaidEvent", adValue:{valueMicros, currencyCode,
        // precisionType}, adInfo}; valueMicros counts millionths of the currency unit, e.g. 25000
        // with USD is 0.025 dollars.
        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // AdMob広告収益データをログ出力
                long valueMicros = adValue.getValueMicros();
                String currencyCode = adValue.getCurrencyCode();
                int precisionType = adValue.getPrecisionType();

                Log.d(TAG, String.format("Ad revenue - Value: %d micros, Currency: %s, Precision: %d",
                        valueMicros, currencyCode, precisionType));

                JSONObject eventData = new JSONObject();
                putJSON(eventData, "event", "onPaidEvent");

                JSONObject adValueJson = new JSONObject();
                putJSON(adValueJson, "valueMicros", valueMicros);
                putJSON(adValueJson, "currencyCode", currencyCode);
                putJSON(adValueJson, "precisionType", precisionType);

                putJSON(eventData, "adValue", adValueJson);

                // 広告情報を追加
                JSONObject adInfo = extractAdInfo(ad);
                // extractAdInfo of a null ad is empty, so adInfo is left out rather than sent as
                // {}.
                if (adInfo.length() > 0) {
                    putJSON(eventData, "adInfo", adInfo);
                }
                ArrayList<String> args = new ArrayList<String>();
                args.add(eventData.toString());
                JSCallback.invokeMethod("AdMobCallback.onAdEvent", args);
            }
        });
    }

        // 広告情報を抽出
    private static JSONObject extractAdInfo(RewardedAd ad) {
        // Collects ad metadata into a flat object; putJSON drops values that come back null, so
        // consumers must treat every key as optional.
        JSONObject adInfo = new JSONObject();
        if (ad == null) return adInfo;

        // 基本的な広告情報
        putJSON(adInfo, "adUnitId", ad.getAdUnitId());

        // ResponseInfoから詳細情報を取得
        final String responseId = ad.getResponseInfo().getResponseId();
        if (responseId != null) {
            putJSON(adInfo, "responseId", responseId);
        }

        // アダプター情報
        final AdapterResponseInfo loadedAdapterResponseInfo = ad.getResponseInfo().getLoadedAdapterResponseInfo();
        // Source, instance and mediation fields need the loaded adapter's response; without it,
        // only adUnitId and responseId can appear.
        if (loadedAdapterResponseInfo != null) {
            final String adSourceName = loadedAdapterResponseInfo.getAdSourceName();
            final String adSourceId = loadedAdapterResponseInfo.getAdSourceId();
            final String adSourceInstanceName = loadedAdapterResponseInfo.getAdSourceInstanceName();
            final String adSourceInstanceId = loadedAdapterResponseInfo.getAdSourceInstanceId();
            final String adapterClassName = loadedAdapterResponseInfo.getAdapterClassName();

            putJSON(adInfo, "adSourceName", adSourceName);
            putJSON(adInfo, "adSourceId", adSourceId);
            putJSON(adInfo, "adSourceInstanceName", adSourceInstanceName);
            putJSON(adInfo, "adSourceInstanceId", adSourceInstanceId);
            putJSON(adInfo, "adAdapterClassName", adapterClassName);

            // Mediation情報をExtras経由で取得
            final BaseBundle responseExtras = ad.getResponseInfo().getResponseExtras();
            // BaseBundle.getString returns null for missing extras, which the checks below skip;
            // the JSON keys use the ABTest spelling, unlike the extras keys.
            final String mediationGroupName = responseExtras.getString("mediation_group_name");
            final String mediationAbTestName = responseExtras.getString("mediation_ab_test_name");
            final String mediationAbTestVariant = responseExtras.getString("mediation_ab_test_variant");

            if (mediationGroupName != null) {
                putJSON(adInfo, "mediationGroupName", mediationGroupName);
            }
            if (mediationAbTestName != null) {
                putJSON(adInfo, "mediationABTestName", mediationAbTestName);
            }
            if (mediationAbTestVariant != null) {
                putJSON(adInfo, "mediationABTestVariant", mediationAbTestVariant);
            }

            // 現在ロードされているアダプターの情報
            final String adapterClassNameAlt = ad.getResponseInfo().getMediationAdapterClassName();
            // Stored as adapterClassName, separate from adAdapterClassName taken from the adapter
            // response above, so both values can reach JavaScript.
            if (adapterClassNameAlt != null) {
                putJSON(adInfo, "adapterClassName", adapterClassNameAlt);
            }
        }

        return adInfo;
    }

    // リワード広告を表示
    public static void showRewardedAd(String ssvOptionsJson) {
        // Unlike loadRewardedAd, a show before initialization only logs, so JavaScript receives no
        // onRewardComplete for this call.
        if (!checkInitialized()) {
            return;
        }

        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // rewardedAd is checked when the task runs on the UI thread; when it is empty, the
                // else branch sends {success:false, error:"Ad not ready"} to onRewardComplete.
                if (rewardedAd != null) {
                    // SSVオプションを解析して設定
                    if (ssvOptionsJson != null && !ssvOptionsJson.isEmpty()) {
                        // Any JSON or type error here only logs and skips SSV; the ad is still
                        // shown below, just without verification options.
                        try {
                            JSONObject ssvOptions = new JSONObject(ssvOptionsJson);

                            // userIdの抽出
                            String userId = null;
                            if (ssvOptions.has("userId")) {
                                // Any JSON value is accepted and turned into text, e.g. 42 becomes
                                // "42".
                                userId = String.valueOf(ssvOptions.get("userId"));
                            }

                            // customDataの処理
                            JSONObject customDataJson = new JSONObject();
                            // Non-object customData is wrapped, e.g. [1,2] becomes {"data":[1,2]}
                            // and 7 becomes {"value":"7"}; an object is used as is and later gains
                            // the adInfo key.
                            if (ssvOptions.has("customData")) {
                                Object customDataObj = ssvOptions.get("customData");
                                if (customDataObj instanceof JSONObject) {
                                    // JSONObjectの場合はそのまま使用
                                    customDataJson = (JSONObject) customDataObj;
                                } else if (customDataObj instanceof JSONArray) {
                                    // JSONArrayの場合は"data"フィールドに設定
                                    customDataJson.put("data", customDataObj);
                                } else {
                                    // その他の型は文字列に変換
                                    customDataJson.put("value", String.valueOf(customDataObj));
                                }
                            }

                            // adInfo情報もカスタムデータに含める
                            JSONObject adInfo = extractAdInfo(rewardedAd);
                            // Merging adInfo here replaces any adInfo key the caller put in
                            // customData.
                            if (adInfo.length() > 0) {
                                putJSON(customDataJson, "adInfo", adInfo);
                            }

                            // customDataをJSON文字列に変換（空の場合もある）
                            String customData = (customDataJson.length() > 0) ? customDataJson.toString() : null;

                            // Options are set only when a userId was given; customData and adInfo
                            // without a userId are discarded. customData is null only when nothing
                            // went into it.
                            if (userId != null) {
                                // ServerSideVerificationOptionsの作成
                                ServerSideVerificationOptions.Builder ssvOptionsBuilder = new ServerSideVerificationOptions.Builder();
                                ssvOptionsBuilder.setUserId(userId);

                                if (customData != null) {
                                    ssvOptionsBuilder.setCustomData(customData);
                                }

                                ServerSideVerificationOptions options = ssvOptionsBuilder.build();
                                rewardedAd.setServerSideVerificationOptions(options);

                                Log.d(TAG, "SSV enabled for this ad - userId: " + userId +
                                      ", customData: " + (customData != null ? "present" : "none"));
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "Failed to parse SSV options JSON: " + e.getMessage());
                        }
                    }

                    // show uses the current ad; the dismissal or failure callback clears it later,
                    // not this code. The reward arrives as {success:true, reward:{amount, type}},
                    // e.g. amount 10 and type coins.
                    rewardedAd.show(myActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // ユーザーが報酬を獲得
                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();
                            Log.d(TAG, "User earned reward: " + rewardAmount + " " + rewardType);

                            JSONObject rewardData = new JSONObject();
                            putJSON(rewardData, "success", true);
                            JSONObject rewardInfo = new JSONObject();
                            putJSON(rewardInfo, "amount", rewardAmount);
                            putJSON(rewardInfo, "type", rewardType);
                            putJSON(rewardData, "reward", rewardInfo);
                            ArrayList<String> args = new ArrayList<String>();
                            args.add(rewardData.toString());
                            JSCallback.invokeMethod("AdMobCallback.onRewardComplete", args);
                        }
                    });
                } else {
                    Log.d(TAG, "Rewarded ad is not ready yet");

                    JSONObject errorData = new JSONObject();
                    putJSON(errorData, "success", false);
                    putJSON(errorData, "error", "Ad not ready");
                    ArrayList<String> args = new ArrayList<String>();
                    args.add(errorData.toString());
                    JSCallback.invokeMethod("AdMobCallback.onRewardComplete", args);
                }
            }
        });
    }
}

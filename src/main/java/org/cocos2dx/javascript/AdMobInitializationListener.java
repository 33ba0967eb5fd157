/*
 * Handles completion of the Google Mobile Ads initialization started by AdMobHelper.initialize. It
 * logs each adapter's status, marks AdMobHelper initialized and then tells JavaScript through
 * AdMobCallback.onInitialized.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.JSCallback;
import org.json.JSONObject;

/**
 * AdMob初期化リスナー
 */
class AdMobInitializationListener implements OnInitializationCompleteListener {

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        final Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        // Adapter states are only logged; success below is sent as true whatever they report.
        for (String adapterClass : statusMap.keySet()) {
            final AdapterStatus adapterStatus = statusMap.get(adapterClass);
            Log.d("AdMobHelper", String.format(
                "Adapter name: %s, Description: %s, Latency: %d",
                adapterClass,
                adapterStatus.getDescription(),
                adapterStatus.getLatency()
            ));
        }

        // Set before the JavaScript notice, so a loadRewardedAd called from onInitialized passes
        // checkInitialized.
        AdMobHelper.isInitialized = true;

                        // JavaScriptに初期化完了を通知
                        JSONObject initData = new JSONObject();
                        AdMobHelper.putJSON(initData, "success", true);
                        AdMobHelper.putJSON(initData, "testMode", AdMobHelper.isTestMode);
                        // Mirrors AdMobHelper.getCurrentAdId with the test ID written out; a null
                        // production ID makes putJSON drop the adId key.
                        AdMobHelper.putJSON(initData, "adId", AdMobHelper.isTestMode ? "ca-app-pub-3940256099942544/5224354917" : AdMobHelper.prodRewardedAdId);
                        ArrayList<String> args = new ArrayList<String>();
                        args.add(initData.toString());
                        JSCallback.invokeMethod("AdMobCallback.onInitialized", args);

        Log.d("AdMobHelper", "AdMob initialized");
    }
}

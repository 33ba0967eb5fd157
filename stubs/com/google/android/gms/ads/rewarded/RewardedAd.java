// Stand-in for the mobile ads library's RewardedAd (an ad service, not rebuilt here): loads through ads.RewardedAdLoader; shows at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import ads.RewardedAdLoader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.UUID;

public class RewardedAd {
    public static final String TAG = "RewardedAd";

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener onPaidEventListener;
    private ServerSideVerificationOptions serverSideVerificationOptions;

    public RewardedAd(String adUnitId, String adapterClassName) {
        this.adUnitId = adUnitId;
        Bundle extras = new Bundle();
        extras.putString("mediation_group_name", "Default");
        responseInfo = new ResponseInfo(UUID.randomUUID().toString(),
                new AdapterResponseInfo(adapterClassName, "Stand-in", "0"), extras);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        new RewardedAdLoader(context, adUnitId, adRequest, loadCallback).run();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        serverSideVerificationOptions = options;
    }

    /**
     * Plays the whole ad at once on the caller's thread, with nothing drawn. It calls showed,
     * impression, a paid event of 1000 USD micros, a reward of 1 "reward", then dismissed. The
     * real ad opens a full-screen activity and calls back as the user watches.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        fullScreenContentCallback.onAdShowedFullScreenContent();
        fullScreenContentCallback.onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(1, "USD", 1000));
        }
        RewardItem reward = new RewardItem(1, "reward");
        // The options are only logged here. The real library hands them to the verification
        // callback on the server.
        if (serverSideVerificationOptions != null) {
            Log.i(TAG, "verification user_id=" + serverSideVerificationOptions.getUserId()
                    + " custom_data=" + serverSideVerificationOptions.getCustomData());
        }
        listener.onUserEarnedReward(reward);
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}

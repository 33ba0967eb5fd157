// Stand-in for the mobile ads library's rewarded loader (an ad service, not rebuilt here): fills well-formed ad unit ids.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.RewardedAdCallback;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class zzbxp {
    private final String adUnitId;

    public zzbxp(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void zza(requests.AdRequest request, RewardedAdCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            throw new IllegalStateException("The ad unit id is not set");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any id of the form ca-app-pub-digits/digits fills without a network request, and any
            // other id fails. The real library asks the ad server.
            if (adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                callback.onAdLoaded(new RewardedAd(adUnitId, zzbxp.class.getName()));
            } else {
                callback.onAdFailedToLoad(new LoadAdError("Invalid ad unit id: " + adUnitId));
            }
        });
    }
}

// Stand-in for the mobile ads library's MobileAds (an ad service, not rebuilt here): reports its one adapter ready.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.internal.ads.zzbxp;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.elapsedRealtime();
        // No adapter work runs between the two clock reads, so the reported latency is about 0 ms.
        // The real library times each adapter's start-up.
        AdapterStatus status = new AdapterStatus("Ready", (int) (SystemClock.elapsedRealtime() - start));
        InitializationStatus result = new InitializationStatus(Collections.singletonMap(zzbxp.class.getName(), status));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(result));
    }
}

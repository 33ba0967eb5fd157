// Stand-in for the mobile ads library's error reporter (an ad service, not rebuilt here): it logs what a load step threw.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class zzbun {
    public static final String TAG = "zzbun";

    public static zzbun zza(Context context) {
        return new zzbun();
    }

    public void zzh(Throwable throwable, String where) {
        Log.e(TAG, where + ": " + throwable.getMessage());
    }
}

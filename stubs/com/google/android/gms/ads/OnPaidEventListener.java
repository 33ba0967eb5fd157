// Stand-in for the mobile ads library's OnPaidEventListener (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}

// Stand-in for the mobile ads library's RewardedAdLoadCallback: the app's own ads.RewardedAdCallback under the library's name.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback extends ads.RewardedAdCallback {
}

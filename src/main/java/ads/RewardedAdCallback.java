package ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * What one rewarded load reports: the loaded ad, or why it failed.
 */
public abstract class RewardedAdCallback
{
	public void onAdLoaded( RewardedAd ad )
	{
	}

	public void onAdFailedToLoad( LoadAdError error )
	{
	}
}

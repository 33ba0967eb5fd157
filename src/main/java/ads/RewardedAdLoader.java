/*
 * Runnable that loads a rewarded ad on whatever thread runs it. It builds a zzbxp from the stored
 * context and ad unit id, then passes it the request's internal form and the callback.
 */
package ads;

import requests.AdRequest;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbun;
import com.google.android.gms.internal.ads.zzbxp;

public final class RewardedAdLoader implements Runnable
{
	public final Context context;

	public final String adUnitId;

	public final AdRequest request;

	public final RewardedAdCallback callback;

	public RewardedAdLoader(Context context, String adUnitId, AdRequest request, RewardedAdCallback callback)
	{
		this.context = context;
		this.adUnitId = adUnitId;
		this.request = request;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		try
		{
			new zzbxp(context, adUnitId).zza(request.getInternalRequest(), callback);
		}
		catch (IllegalStateException e)
		{
			// An IllegalStateException from the load is not rethrown; it goes to zzbun with a
			// label, so run() still returns normally.
			zzbun.zza(context)
			  .zzh(e, "RewardedInterstitialAd.load");
		}
	}
}

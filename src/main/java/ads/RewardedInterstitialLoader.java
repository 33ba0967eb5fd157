/*
 * Runnable that loads a rewarded ad when run, taking its request from an AdRequestSupplier rather
 * than a plain AdRequest. It builds a zzbxp from the context and ad unit id and passes it the
 * supplied internal request and the callback.
 */
package ads;

import managedrequests.AdRequestSupplier;

import android.content.Context;

import com.google.android.gms.internal.ads.zzbun;
import com.google.android.gms.internal.ads.zzbxp;

public final class RewardedInterstitialLoader implements Runnable
{
	public final Context context;

	public final String adUnitId;

	public final AdRequestSupplier request;

	public final RewardedAdCallback callback;

	public RewardedInterstitialLoader(Context context, String adUnitId, AdRequestSupplier request,
	  RewardedAdCallback callback)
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
			// The load is not retried and the exception does not escape run(); it is handed to
			// zzbun with this label.
			zzbun.zza(context)
			  .zzh(e, "RewardedInterstitialAdManager.load");
		}
	}
}

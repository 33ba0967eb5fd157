package com.kakao.ad.common

import android.content.Context
import advertising.AdvertisingIdHelper
import com.kakao.ad.log.Logger
import com.kakao.ad.system.ThreadUtils

internal object AdIdProvider {

    /**
     * Looks up the advertising id off the main thread and hands it on from there, with whether the user
     * limits ad tracking. A failed lookup gives no id, with tracking not limited.
     */
    fun fetchAdvertisingId(context: Context, onResult: (adId: String?, isAdIdDisabled: Boolean) -> Unit) {
        ThreadUtils.runOffMainThread {
            val info = try {
                AdvertisingIdHelper.getAdvertisingIdInfo(context)
            } catch (e: Exception) {
                Logger.logWarning("Failed to get the advertising id.", e)
                null
            }
            onResult(info?.id, info?.isLimitAdTrackingEnabled ?: false)
        }
    }
}

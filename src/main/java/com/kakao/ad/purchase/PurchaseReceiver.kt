package com.kakao.ad.purchase

import android.content.Context
import android.content.Intent
import com.kakao.ad.common.json.InAppPurchase
import com.kakao.ad.log.Logger
import org.json.JSONException
import org.json.JSONObject

internal object PurchaseReceiver {

    /** The extra of a Play purchase result that holds the purchase JSON. */
    private const val EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA"

    private const val PURCHASED = 0

    fun processPurchase(context: Context, resultData: Intent, onPurchase: (InAppPurchase) -> Unit) {
        processPurchase(context, resultData.getStringExtra(EXTRA_PURCHASE_DATA), onPurchase)
    }

    /**
     * Reads a Play purchase JSON into an InAppPurchase. Data that is not JSON, names no product,
     * belongs to another app or is not a completed purchase gives no event.
     */
    fun processPurchase(context: Context, purchaseData: String?, onPurchase: (InAppPurchase) -> Unit) {
        val json = try {
            JSONObject(purchaseData ?: "")
        } catch (e: JSONException) {
            Logger.logWarning("Purchase data is not JSON.", e)
            return
        }
        val productId = json.optString("productId")
        if (productId.isEmpty() || json.optString("packageName", context.packageName) != context.packageName
            || json.optInt("purchaseState", PURCHASED) != PURCHASED
        ) {
            Logger.logWarning("Purchase data is not a completed purchase of this app: $purchaseData")
            return
        }
        onPurchase(InAppPurchase().apply {
            order_id = json.optString("orderId").takeIf { it.isNotEmpty() }
            product_id = productId
            quantity = json.optInt("quantity", 1)
            purchase_time = json.optLong("purchaseTime")
        })
    }
}

package com.kakao.ad.common.json

/** A completed Play purchase (see PurchaseReceiver). */
class InAppPurchase : Event() {
    var order_id: String? = null
    var product_id: String? = null
    var quantity: Int = 1
    var purchase_time: Long = 0
}

/*
 * Answers connectivity questions through the system ConnectivityManager and TelephonyManager,
 * gated on runtime permissions. The connected-state helpers share getActiveNetworkInfo, which
 * returns null when access is denied or fails. Wi-Fi changes are pushed to subscribers by one
 * lazily created NetworkMonitor.
 */
package com.kakao.ad.system

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.kakao.ad.common.Disposable
import com.kakao.ad.common.NetworkMonitor

object NetworkUtils {

    /**
     * Checked once and cached for the process lifetime. A permission granted later is not seen
     * here.
     */
    val isStateAccessible: Boolean by lazy {
        AppContext.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    }

    /**
     * Created on first subscription or access, so every subscriber shares one monitor.
     */
    val wifiStateObserver: NetworkMonitor by lazy {
        NetworkMonitor()
    }

    fun observeWifiState(onNext: (Disposable, Boolean) -> Unit): Disposable {
        return wifiStateObserver.subscribe(onNext)
    }

    fun isWifiConnected(): Boolean {
        val connected = getActiveNetworkInfo()?.takeIf { it.isConnected }
        // True only for a connected active network of TYPE_WIFI. A connected mobile network or no
        // network gives false.
        return connected != null && connected.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Returns a ConnectivityManager TYPE_ constant, or null when nothing is connected or the state
     * is inaccessible.
     */
    fun getNetworkType(): Int? {
        val connected = getActiveNetworkInfo()?.takeIf { it.isConnected }
        return connected?.type
    }

    /**
     * Unlike the network-state check, this permission is rechecked on every call.
     */
    fun getNetworkOperator(): String? {
        if (hasPhoneStatePermission()) {
            try {
                return AppContext.context.getSystemService(Context.TELEPHONY_SERVICE).let { it as TelephonyManager }.networkOperator
            } catch (ignored: Exception) {
            }
        }
        return null
    }

    fun hasPhoneStatePermission() = AppContext.hasPermission(Manifest.permission.READ_PHONE_STATE)
    fun getActiveNetworkInfo(): NetworkInfo? {
        if (isStateAccessible) {
            try {
                return AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE).let { it as ConnectivityManager }.activeNetworkInfo
            } catch (ignored: Exception) {
            }
        }

        return null
    }

}

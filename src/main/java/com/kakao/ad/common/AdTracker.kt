/*
 * Builds and sends ad-tracking events for one track id, filling each event with app, SDK, device,
 * network and install-referrer details. On the first active signal from the app lifecycle, it
 * sends an install event once per persisted install flag, then a launch event, and fetches the
 * install referrer once, storing it through Preferences. Every event goes through track, including
 * purchases passed in through the purchase methods. track waits for the advertising id callback,
 * then assembles a Tracker and hands it to TrackerApi.
 */
package com.kakao.ad.common

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.kakao.ad.purchase.PurchaseReceiver
import com.kakao.ad.common.json.AppInstall
import com.kakao.ad.common.json.AppLaunch
import com.kakao.ad.common.json.Device
import com.kakao.ad.common.json.Event
import com.kakao.ad.common.json.InAppPurchase
import com.kakao.ad.common.json.Page
import com.kakao.ad.common.json.Sdk
import com.kakao.ad.common.json.Site
import com.kakao.ad.common.json.Tracker
import com.kakao.ad.system.AppContext
import com.kakao.ad.system.NetworkUtils
import com.kakao.ad.system.Preferences

class AdTracker(
    private val trackId: String
) {

    companion object InstallStore {
        private const val KEY_INSTALLED = "kakao-ad-tracker-installed"
        private const val KEY_INSTALL_REFERRER_CHECKED = "kakao-ad-tracker-install-referrer-checked"
        private const val KEY_INSTALL_REFERRER = "kakao-ad-tracker-install-referrer"

        /**
         * Each flag is stored as the string "Y" when true and written as null when false; any
         * other stored value reads as false.
         */
        var isInstalled: Boolean
            set(value) = Preferences.putString(KEY_INSTALLED, if (value) "Y" else null)
            get() = Preferences.getString(KEY_INSTALLED, null) == "Y"

        var isReferrerChecked: Boolean
            set(value) = Preferences.putString(KEY_INSTALL_REFERRER_CHECKED, if (value) "Y" else null)
            get() = Preferences.getString(KEY_INSTALL_REFERRER_CHECKED, null) == "Y"

        var installReferrer: String?
            set(value) = Preferences.putString(KEY_INSTALL_REFERRER, value)
            get() = Preferences.getString(KEY_INSTALL_REFERRER, null)
    }

    private val context: Context
        get() = AppContext.context

    private val appId: String = AppContext.getPackageName()
    /**
     * A null or blank version name is reported as "UNKNOWN".
     */
    private val appVersion: String = AppContext.getVersionName()?.takeUnless { it.isBlank() } ?: "UNKNOWN"

    private val sender = TrackerApi()

    init {
        AppContext.observeAppLifecycle { subscription, active ->
            if (active) {
                // The subscription is disposed on the first active signal, so later lifecycle
                // changes do not resend the launch event from this instance.
                subscription.dispose()

                if (!InstallStore.isInstalled) {
                    // The flag is persisted before the send, so a failed or slow send does not
                    // repeat the install event on a later start.
                    InstallStore.isInstalled = true
                    sendEvent(AppInstall())
                }

                sendEvent(AppLaunch())

                if (!InstallStore.isReferrerChecked) {
                    // Only a completed fetch marks the referrer as checked; until its callback
                    // runs, each new instance asks again.
                    InstallReferrerProvider.fetchInstallReferrer {
                        InstallStore.installReferrer = it
                        InstallStore.isReferrerChecked = true
                    }
                }
            }
        }
    }

    private fun sendEvent(event: Event) = track(event)

    fun track(event: Event) {
        // Everything below runs inside the advertising id callback, so the event is sent only when
        // that callback fires.
        AdIdProvider.fetchAdvertisingId(context) { adId, isAdIdDisabled ->
            val tracker = Tracker()
            tracker.track_id = trackId
            tracker.site = Site().apply {
                identifier = appId
                app_version = appVersion
            }
            tracker.sdk = Sdk().apply {
                type = "AA"
                version = "0.3.8"
            }
            tracker.device = Device().apply {
                // With ad id tracking disabled, no id is sent and dnt is "Y"; otherwise a missing
                // id is replaced by a fixed constant and dnt is "N".
                if (isAdIdDisabled) {
                    tracker.ad_id = null
                    dnt = "Y"
                } else {
                    tracker.ad_id = adId ?: "00000000-0000-0000-0000-000000000000"
                    dnt = "N"
                }
                carrier = NetworkUtils.getNetworkOperator()?.takeIf { it.isNotBlank() } ?: "UNKNOWN"
                // A null network type is reported as offline, and every mobile connection is
                // labelled "3G".
                network = when (NetworkUtils.getNetworkType()) {
                    null -> "OFFLINE"
                    ConnectivityManager.TYPE_WIFI -> "WIFI"
                    ConnectivityManager.TYPE_MOBILE -> "3G"
                    else -> "UNKNOWN"
                }
            }
            // The event code is the event's runtime class name, so an AppLaunch instance is sent
            // as "AppLaunch".
            tracker.event_code = event::class.java.simpleName
            tracker.params = event

            // The referrer is read when the callback runs, so an event whose callback fires before
            // the referrer fetch has stored a value goes out without a page.
            val referrer = InstallStore.installReferrer
            if (!referrer.isNullOrBlank()) {
                tracker.page = Page().apply {
                    ref_url = referrer
                }
            }

            sender.send(tracker)
        }
    }

    fun processPurchaseIntent(resultData: Intent) {
        // Each InAppPurchase the receiver passes back is tracked like any other event.
        PurchaseReceiver.processPurchase(context, resultData) { it: InAppPurchase -> sendEvent(it) }
    }

    fun processPurchaseString(resultData: String) {
        PurchaseReceiver.processPurchase(context, resultData) { it: InAppPurchase -> sendEvent(it) }
    }
}

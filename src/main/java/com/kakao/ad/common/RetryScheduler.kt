/*
 * Defers a retry until Wi-Fi is connected. scheduleRetry marks a retry pending and starts watching
 * Wi-Fi on the main looper. Each switch to connected posts onRetry after RETRY_DELAY, and a
 * disconnect cancels it. retryNow runs onRetry at once and ends any pending wait.
 */
package com.kakao.ad.common

import android.os.Handler
import android.os.Looper
import com.kakao.ad.system.NetworkUtils
import java.util.concurrent.atomic.AtomicBoolean

internal class RetryScheduler(
    private val onRetry: () -> Unit
) {

    private companion object {
        const val RETRY_DELAY = 5000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private var networkState: Disposable? = null
    private var isConnected = false
    /**
     * The compare-and-set calls on this flag keep a second scheduleRetry from posting another
     * check while one is pending.
     */
    private val hasPendingRetry = AtomicBoolean(false)

    // A retry takes every kept tracker, so it ends the pending retry and drops the Wi-Fi
    // observation; a retry that fails again schedules anew.
    private val runRetryRunnable: Runnable = Runnable {
        hasPendingRetry.set(false)
        onCheckNetworkRunnable.run()
        onRetry()
    }

    private val onCheckNetworkRunnable = Runnable {
        if (!hasPendingRetry.get()) {
            networkState?.dispose()
            networkState = null
            return@Runnable
        }

        if (networkState != null) return@Runnable

        // Reset so that a fresh observation's first connected report starts the countdown; if it
        // reports connected, onRetry runs 5000 ms later.
        isConnected = false
        networkState = NetworkUtils.observeWifiState { _, connected ->
            if (isConnected == connected) return@observeWifiState
            isConnected = connected

            if (connected) {
                handler.removeCallbacks(runRetryRunnable)
                handler.postDelayed(runRetryRunnable, RETRY_DELAY)
            } else {
                handler.removeCallbacks(runRetryRunnable)
            }
        }
    }

    fun scheduleRetry() {
        if (hasPendingRetry.compareAndSet(false, true)) {
            handler.post(onCheckNetworkRunnable)
        }
    }

    fun retryNow() {
        // When a retry was pending, the flag is cleared and the posted check then drops the Wi-Fi
        // observation; the retry is posted either way.
        if (hasPendingRetry.compareAndSet(true, false)) {
            handler.post(onCheckNetworkRunnable)
        }
        handler.post(runRetryRunnable)
    }
}

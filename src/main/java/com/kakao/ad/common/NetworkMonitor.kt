/*
 * Tracks whether Wi-Fi is connected and pushes changes to any number of subscribers. A
 * connectivity broadcast receiver is registered only while at least one observer exists and the
 * app lifecycle reports active. syncSubscription reconciles that state after each subscribe,
 * dispose and lifecycle change, then dispatchState recomputes the value. Connectivity counts as
 * false whenever the receiver is not registered, so subscribers see false while the app is
 * inactive. Each observer remembers its last value and only hears changes from it.
 */
package com.kakao.ad.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.kakao.ad.logging.ErrorLogger
import com.kakao.ad.system.AppContext
import com.kakao.ad.system.NetworkUtils
import java.util.concurrent.CopyOnWriteArrayList

class NetworkMonitor {

    private var upstream: Disposable? = null

    private var connected = false
    private var enabled = false
    private var registered = false
    private var started = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            dispatchState()
        }
    }

    private val observers = CopyOnWriteArrayList<ObserverSubscription>()

    fun subscribe(onNext: (subscription: Disposable, connected: Boolean) -> Unit): Disposable {
        val observer = ObserverSubscription(onNext) {
            observers.remove(it)
            syncSubscription()
        }

        // The current value is delivered before the observer is added; if the callback disposes it
        // right away, it is never added.
        observer.forceEmit(registered && connected)

        if (!observer.isDisposed) {
            observers.add(observer)
            syncSubscription()
        }

        return observer
    }

    private fun dispatchState() {
        // Example: after the app goes inactive, enabled is false, the receiver is unregistered,
        // and this yields false even on Wi-Fi.
        val isWifiConnected = registered && NetworkUtils.isWifiConnected()

        // Observers are only visited when the shared value changes; each still filters by its own
        // last value, which forceEmit may have set differently.
        if (connected != isWifiConnected) {
            connected = isWifiConnected
            observers.forEach {
                it.emitIfChanged(isWifiConnected)
            }
        }
    }

    private fun registerReceiver() {
        if (!registered) {
            // The flag is flipped before the system call, so repeated calls do not register the
            // receiver twice.
            registered = true
            AppContext.context.registerReceiver(
                receiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    private fun unregisterReceiver() {
        if (registered) {
            // The flag is cleared first, so a failed unregister is reported once and not retried.
            registered = false
            try {
                AppContext.context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                ErrorLogger.getInstance().report(RuntimeException("Failed to unregister Wi-Fi state receiver.", e))
            }
        }
    }

    private fun syncSubscription() {
        // When the last observer leaves, the receiver and lifecycle subscription are torn down,
        // and the started, enabled and connected flags are reset, so the next subscribe starts
        // over and hears a connected Wi-Fi once the receiver is registered again.
        if (observers.isEmpty()) {
            unregisterReceiver()

            upstream?.dispose()
            upstream = null

            started = false
            enabled = false
            connected = false
            return
        }

        if (!started) {
            started = true

            // True when there is no lifecycle subscription yet or the previous one was disposed;
            // its callback stores the active state and re-syncs.
            if (upstream?.isDisposed != false) {
                upstream = AppContext.observeAppLifecycle { _, active ->
                    enabled = active
                    syncSubscription()
                }
            }
        }

        if (enabled) {
            // Keep the receiver registered only while the app lifecycle reports active.
            registerReceiver()
        } else {
            unregisterReceiver()
        }

        // Dispatching after every sync lets a register or unregister change the reported value at
        // once.
        dispatchState()
    }

    private class ObserverSubscription(
        private val downstream: (subscription: Disposable, connected: Boolean) -> Unit,
        private val onDisposed: (subscription: ObserverSubscription) -> Unit
    ) : Disposable {

        private var lastValue = false

        private var disposed = false

        override fun dispose() {
            if (disposed) return
            disposed = true
            onDisposed(this)
        }

        override fun isDisposed(): Boolean = disposed

        fun emitIfChanged(connected: Boolean) {
            if (!disposed && lastValue != connected) {
                lastValue = connected
                downstream(this, connected)
            }
        }

        /**
         * Unlike emitIfChanged, it ignores the disposed flag and the previous value, so subscribe
         * can always deliver a first value.
         */
        fun forceEmit(connected: Boolean) {
            lastValue = connected
            downstream(this, connected)
        }
    }
}

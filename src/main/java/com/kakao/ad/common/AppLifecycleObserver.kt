/*
 * Counts the app's started activities through the application's lifecycle callbacks and turns that
 * count into an active flag for subscribers. Only the count's step from 0 to 1 emits true, and
 * only its step from 1 to 0 emits false, to every subscription in the list. Each emission passes
 * the subscription itself, so a subscriber can dispose it from inside its own callback.
 */
package com.kakao.ad.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reports to subscribers whether the app is active: an activity of the app is started (in the
 * foreground). A new subscriber gets the current state at once, then each change.
 */
class AppLifecycleObserver(application: Application) {

    /**
     * Activities started and not yet stopped. During a switch between the app's activities the
     * next one starts before the last one stops, so the count goes 1, 2, 1 and nothing is emitted.
     */
    private var startedActivities = 0

    /**
     * Copy-on-write, so a subscription can remove itself while forEach is iterating over the list.
     */
    private val observers = CopyOnWriteArrayList<Subscription>()

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) observers.forEach { it.emit(true) }
            }

            override fun onActivityStopped(activity: Activity) {
                // The check for more than zero keeps a stop with no matching start from pushing
                // the count below zero.
                if (startedActivities > 0 && --startedActivities == 0) observers.forEach { it.emit(false) }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun subscribe(onNext: (subscription: Disposable, active: Boolean) -> Unit): Disposable {
        val subscription = Subscription(onNext)
        subscription.emit(startedActivities > 0)
        // A subscriber that disposed during its first emission is never added.
        if (!subscription.isDisposed) observers.add(subscription)
        return subscription
    }

    private inner class Subscription(
        private val downstream: (subscription: Disposable, active: Boolean) -> Unit
    ) : Disposable {

        private var disposed = false

        override fun dispose() {
            disposed = true
            observers.remove(this)
        }

        override fun isDisposed(): Boolean = disposed

        fun emit(active: Boolean) {
            if (!disposed) downstream(this, active)
        }
    }
}

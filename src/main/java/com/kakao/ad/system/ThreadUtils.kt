/*
 * Dispatches blocks either to the main looper or to AsyncTask's shared thread pool. It compares
 * the current thread with the main looper's thread to decide whether it needs to hop.
 */
package com.kakao.ad.system

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ThreadUtils {

    private val mainThread = Looper.getMainLooper().thread

    fun isMainThread(): Boolean {
        return Thread.currentThread() == mainThread
    }

    fun isNotMainThread(): Boolean {
        return Thread.currentThread() != mainThread
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR

    fun runOnMainThread(block: () -> Unit) {
        // Runs the block synchronously when already on the main thread. Otherwise it is queued and
        // runs later.
        if (isMainThread()) block() else mainHandler.post(block)
    }

    fun runInBackground(block: () -> Unit) {
        // Always queued on the pool, even when the caller is already on a background thread.
        executor.execute(block)
    }

    fun runOffMainThread(block: () -> Unit) {
        // Runs inline on any background thread and hops to the pool only from the main thread.
        if (isNotMainThread()) block() else executor.execute(block)
    }
}

/*
 * Maps LogSink's levels onto the android.util.Log calls under a single tag.
 */
package com.kakao.ad.sink

import android.util.Log

/** Writes each message to logcat at the matching priority. */
internal class LogcatSink : LogSink {

    override fun log(lvl: Int, message: String, tr: Throwable?) {
        // Any level other than 2, 4, 8 and 16, including 32, goes to Log.e.
        when (lvl) {
            2 -> Log.v(TAG, message, tr)
            4 -> Log.d(TAG, message, tr)
            8 -> Log.i(TAG, message, tr)
            16 -> Log.w(TAG, message, tr)
            else -> Log.e(TAG, message, tr)
        }
    }

    companion object {
        const val TAG = "KakaoAdTracker"
    }
}

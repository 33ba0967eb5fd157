/*
 * Sends each log call to a fixed list of two sinks, a logcat sink then a crash-log sink. Each call
 * carries a level code that doubles with severity.
 */
package com.kakao.ad.log

import com.kakao.ad.sink.CrashLogSink
import com.kakao.ad.sink.LogSink
import com.kakao.ad.sink.LogcatSink

internal object Logger {

    private var sinks: List<LogSink> = listOf(
        LogcatSink(),
        CrashLogSink()
    )

    /**
     * Level codes are powers of two, from 2 for verbose up to 32 for error, so each level sets a
     * single distinct bit.
     */
    fun logVerbose(message: String, tr: Throwable? = null) = dispatch(2, message, tr)

    fun logDebug(message: String, tr: Throwable? = null) = dispatch(4, message, tr)

    fun logInfo(message: String, tr: Throwable? = null) = dispatch(8, message, tr)

    fun logWarning(message: String, tr: Throwable? = null) = dispatch(16, message, tr)

    fun logError(message: String, tr: Throwable? = null) = dispatch(32, message, tr)

    /**
     * Passes the message to every sink in turn, on the calling thread.
     */
    private fun dispatch(lvl: Int, message: String, tr: Throwable?) {
        // Sinks are called in list order, so the logcat sink always receives a message before the
        // crash-log sink.
        sinks.forEach { it.log(lvl, message, tr) }
    }
}

/*
 * Formats each message as the time, a level letter and the text, with the stack trace on the lines
 * after it. The whole entry is appended to a single file under the app's files directory.
 */
package com.kakao.ad.sink

import com.kakao.ad.system.AppContext
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Appends each message, with its stack trace, to the module's crash log in the app's files. */
internal class CrashLogSink : LogSink {

    override fun log(lvl: Int, message: String, tr: Throwable?) {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        val trace = tr?.let { "\n" + it.stackTraceToString().trimEnd() } ?: ""
        try {
            synchronized(CrashLogSink::class.java) {
                // Locking on the class serialises appends from every instance. A level missing
                // from LEVELS is written as its number, so 3 gives "3".
                file().appendText("$time ${LEVELS[lvl] ?: lvl.toString()} $message$trace\n")
            }
        } catch (ignored: IOException) {
        }
    }

    companion object {
        private val LEVELS = mapOf(2 to "V", 4 to "D", 8 to "I", 16 to "W", 32 to "E")

        fun file() = File(AppContext.context.filesDir, "kakao_ad_crash.log")
    }
}

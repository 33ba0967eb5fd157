package com.kakao.ad.sink

/** Where Logger writes: lvl is Logger's level (2 verbose, 4 debug, 8 info, 16 warning, 32 error). */
internal interface LogSink {
    fun log(lvl: Int, message: String, tr: Throwable?)
}

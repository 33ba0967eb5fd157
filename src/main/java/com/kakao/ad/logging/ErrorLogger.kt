package com.kakao.ad.logging

import com.kakao.ad.log.Logger

/** Reports the module's unexpected errors through Logger, at error level. */
class ErrorLogger private constructor() {

    fun report(e: Throwable) {
        Logger.logError(e.message ?: e.toString(), e)
    }

    companion object {
        private val instance = ErrorLogger()

        @JvmStatic
        fun getInstance(): ErrorLogger = instance
    }
}

package com.rentador.android.util

import android.util.Log
import com.rentador.android.WatchSourceApplication

/**
 * Reports an uncaught exception as a fatal "crash" through the application's error reporter, which
 * stores it before sending, then hands the exception on to the handler installed before this one.
 */
class GlobalExceptionHandler(
    private val application: WatchSourceApplication,
) : Thread.UncaughtExceptionHandler {
    private val previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            application.errorReporter.report(
                type = "crash",
                message = throwable.message ?: throwable.javaClass.name,
                stacktrace = Log.getStackTraceString(throwable),
                severity = "fatal"
            )
        } finally {
            previousHandler?.uncaughtException(thread, throwable)
        }
    }
}

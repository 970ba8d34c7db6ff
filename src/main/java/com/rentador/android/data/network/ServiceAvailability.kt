/*
 * Decides whether a throwable counts as a service interruption. HTTP 502, 503 and 504, socket
 * failures, unknown hosts and interrupted IO with message timeout count. Cancellation never
 * counts, and any other throwable is judged by its cause.
 */
package com.rentador.android.data.network

import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

fun Throwable.isServiceInterruption(): Boolean =
    when (this) {
        is CancellationException -> false
        is HttpException -> code() in setOf(502, 503, 504)
        is SocketException, is SocketTimeoutException, is UnknownHostException -> true
        is InterruptedIOException -> message == "timeout"
        // Walk the cause chain, guarding against self-referencing causes
        else -> cause?.takeIf { it !== this }?.isServiceInterruption() == true
    }

/*
 * Builds a MobileErrorRequest from the caller's fields and the fixed app and device values, stores
 * it in OfflineErrorStore, then drains the store to the backend on the IO dispatcher. Each flush
 * runs under flushMutex, so concurrent report and flushPending calls walk the queue one at a time.
 * The result of every send attempt is published on status. A report leaves the store only after
 * sendMobileError returns, so a failed send keeps it at the head for a later flush.
 */
package com.rentador.android.util

import android.util.Log
import com.rentador.android.data.model.DeviceInfo
import com.rentador.android.data.model.MobileErrorRequest
import com.rentador.android.data.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Отправляет ошибки мобильного приложения на бэкенд.
 */
class MobileErrorReporter(
    private val apiService: ApiService,
    private val appVersion: String,
    private val osVersion: String,
    private val deviceModel: String,
    private val deviceManufacturer: String,
    private val scope: CoroutineScope,
    private val store: OfflineErrorStore,
    private val breadcrumbs: Breadcrumbs
) {
    /**
     * One value per send attempt; error holds the exception message or the empty-queue note.
     */
    data class SendStatus(val success: Boolean, val error: String? = null)

    /**
     * replay = 1 gives a new collector the latest result; tryEmit never suspends the flush, so a
     * result that does not fit the buffer is dropped.
     */
    private val _status = MutableSharedFlow<SendStatus>(replay = 1, extraBufferCapacity = 4)
    val status: SharedFlow<SendStatus> = _status

    // Only one flush walks the queue at a time.
    private val flushMutex = Mutex()

    fun report(
        type: String? = null,
        message: String? = null,
        stacktrace: String? = null,
        breadcrumbs: List<String>? = null,
        extra: Map<String, Any>? = null,
        severity: String = "error",
        occurredAtIso: String? = null
    ) {
        val request = MobileErrorRequest(
            type = type,
            message = message,
            stacktrace = stacktrace,
            appVersion = appVersion,
            osVersion = osVersion,
            device = DeviceInfo(
                model = deviceModel,
                manufacturer = deviceManufacturer
            ),
            breadcrumbs = breadcrumbs?.takeLast(20) ?: this.breadcrumbs.snapshot(),
            extra = extra,
            severity = severity,
            occurredAt = occurredAtIso
        )
        // Enqueueing before flushing lets the new report go out in this same flush and keeps it
        // stored if the send fails.
        scope.launch(Dispatchers.IO) {
            Log.d("MobileErrorReporter", "queueing report type=$type severity=$severity")
            store.enqueue(request)
            flushPendingInternal()
        }
    }

    fun flushPending() {
        scope.launch(Dispatchers.IO) {
            flushPendingInternal()
        }
    }

    private suspend fun flushPendingInternal(): Unit = flushMutex.withLock {
        withContext(Dispatchers.IO) {
            val queued = store.size()
            Log.d("MobileErrorReporter", "flush start, queued=$queued")
            // The loop still runs afterwards, but peek returns null and it ends at once.
            if (queued == 0) _status.tryEmit(SendStatus(false, "Очередь отчётов пуста"))
            var processed = 0
            while (true) {
                val next = store.peek() ?: break
                try {
                    apiService.sendMobileError(next)
                    Log.i("MobileErrorReporter", "sent report type=${next.type} severity=${next.severity}")
                    _status.tryEmit(SendStatus(true))
                } catch (t: Throwable) {
                    Log.w("MobileErrorReporter", "Failed to send buffered error: ${t.message}")
                    _status.tryEmit(SendStatus(false, t.message))
                    // Stopping at the first failure keeps the order, so later reports are not sent
                    // ahead of the failed one.
                    break
                }
                // Removal comes only after a successful send, so on failure the head stays queued.
                store.removeFirst()
                // A flush sends at most 30 reports: with 45 queued, 30 go out and 15 wait for the
                // next report or flushPending.
                processed++
                if (processed >= 30) break
            }
        }
    }
}

/*
 * Drives a dashboard screen: it loads stats, WhatsApp status and system metrics in parallel into
 * one state flow, and runs the WhatsApp connect, QR polling and disconnect sequence against
 * ApiService. Every change replaces _uiState.value with a copy, so each update keeps the fields it
 * does not name. Connecting sets qrFlowRequested, calls the connect endpoint, then starts a loop
 * that polls the QR endpoint until a connection is seen or stopQrPolling clears the flag and
 * cancels the job. The connected and disconnected outcomes go out once through events, not through
 * state, and exceptions become user text through formatErrorMessage.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.StatsResponse
import com.rentador.android.data.model.SystemMetricsResponse
import com.rentador.android.data.model.WhatsAppStatusResponse
import com.rentador.android.data.network.ApiService
import java.io.IOException
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import retrofit2.HttpException

class DashboardViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()
    /**
     * With no replay, a collector that subscribes after an event misses it. The one-slot buffer
     * lets a send succeed without waiting on a slow subscriber, but while that slot is full,
     * tryEmit drops a second event.
     */
    private val _events = MutableSharedFlow<DashboardEvent>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val events = _events.asSharedFlow()

    /**
     * Handle to the running poll loop, or null when none runs; the loop clears it itself on
     * success, and stopQrPolling clears it otherwise.
     */
    private var qrPollingJob: Job? = null
    /**
     * Gate read by startQrPolling: set only when the connect flow starts, and reset on failure,
     * stop or connection, so a connect response that arrives after a stop cannot start polling.
     */
    private var qrFlowRequested = false

    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)

            try {
                // Inside coroutineScope, one failing request cancels the other two and throws into
                // the catch, so the state gets either all three fresh results or an error.
                val (stats, whatsappStatus, systemMetrics) = coroutineScope {
                    val statsDeferred = async { loadStats() }
                    val whatsappStatusDeferred = async { loadWhatsAppStatus() }
                    val systemMetricsDeferred = async { loadSystemMetrics() }

                    // The awaits run in order, but the three requests are already running
                    // concurrently.
                    Triple(
                        statsDeferred.await(),
                        whatsappStatusDeferred.await(),
                        systemMetricsDeferred.await()
                    )
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    stats = stats,
                    whatsAppStatus = whatsappStatus,
                    systemMetrics = systemMetrics,
                )
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope is not shown as a load error.
                throw e
            } catch (e: Exception) {
                // Only isLoading and errorMessage change, so the previously loaded stats stay
                // visible.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.formatErrorMessage("Failed to load dashboard data")
                )
            }
        }
    }

    fun connectWhatsAppAndStartQrFlow() {
        viewModelScope.launch {
            // Set before the network call so that startQrPolling accepts it later; a stopQrPolling
            // during the call resets it and blocks the loop.
            qrFlowRequested = true
            _uiState.value = _uiState.value.copy(
                isConnecting = true,
                errorMessage = null,
                status = "connecting",
                message = null,
                qrCode = null
            )

            try {
                val connectResponse = apiService.connectWhatsApp()
                // A failure reported by the server throws nothing, so its message is shown
                // directly as the error.
                if (!connectResponse.success) {
                    qrFlowRequested = false
                    _uiState.value = _uiState.value.copy(
                        isConnecting = false,
                        errorMessage = connectResponse.message
                    )
                    return@launch
                }

                // The status refresh is optional; if it fails, the previous status is kept and the
                // flow goes on.
                val statusSnapshot = runCatching { loadWhatsAppStatus() }.getOrNull()
                _uiState.value = _uiState.value.copy(
                    isConnecting = false,
                    whatsAppStatus = statusSnapshot ?: _uiState.value.whatsAppStatus,
                    status = connectResponse.status.ifBlank { "connecting" },
                    message = connectResponse.message
                )

                // Returns at once if the flag was cleared meanwhile or a loop is already active.
                startQrPolling()
            } catch (e: Exception) {
                qrFlowRequested = false
                _uiState.value = _uiState.value.copy(
                    isConnecting = false,
                    errorMessage = e.formatErrorMessage("Failed to connect WhatsApp")
                )
            }
        }
    }

    fun disconnectWhatsApp() {
        viewModelScope.launch {
            // Stopping first keeps a running loop from overwriting the QR fields or emitting a
            // connected event during the disconnect.
            stopQrPolling(clearQrState = true)
            _uiState.value = _uiState.value.copy(isConnecting = true, errorMessage = null)

            try {
                val response = apiService.disconnectWhatsApp()
                if (!response.success) {
                    _uiState.value = _uiState.value.copy(
                        isConnecting = false,
                        errorMessage = response.message
                    )
                    return@launch
                }

                // If the refresh fails after a successful disconnect, a locally built offline
                // status is shown instead.
                val refreshedStatus = runCatching { loadWhatsAppStatus() }.getOrElse { disconnectedStatus() }

                _uiState.value = _uiState.value.copy(
                    isConnecting = false,
                    whatsAppStatus = refreshedStatus,
                    qrCode = null,
                    status = null,
                    message = null
                )
                _events.tryEmit(DashboardEvent.WhatsAppDisconnected)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isConnecting = false,
                    errorMessage = e.formatErrorMessage("Failed to disconnect WhatsApp")
                )
            }
        }
    }

    /**
     * Cancelling the loop is cooperative and takes effect at its next suspension point, such as
     * the delay.
     */
    fun stopQrPolling(clearQrState: Boolean = false) {
        qrFlowRequested = false
        qrPollingJob?.cancel()
        qrPollingJob = null

        // onCleared uses the default false and leaves the state unchanged.
        if (clearQrState) {
            _uiState.value = _uiState.value.copy(
                qrCode = null,
                status = null,
                message = null
            )
        }
    }

    /**
     * A single poll outside the loop: its result is ignored, so even a connected answer neither
     * emits an event nor clears the flag.
     */
    fun refreshQrNow() {
        viewModelScope.launch {
            pollQrSnapshot()
        }
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    override fun onCleared() {
        stopQrPolling()
        super.onCleared()
    }

    private suspend fun loadStats(): StatsResponse {
        return apiService.getStats()
    }

    private suspend fun loadWhatsAppStatus(): WhatsAppStatusResponse {
        return apiService.getWhatsAppStatus()
    }

    private suspend fun loadSystemMetrics(): SystemMetricsResponse {
        return apiService.getSystemMetrics()
    }

    /**
     * Both guards make repeated calls harmless: no loop without a pending request, and never two
     * loops at once.
     */
    private fun startQrPolling() {
        if (!qrFlowRequested) return
        if (qrPollingJob?.isActive == true) return

        qrPollingJob = viewModelScope.launch {
            while (isActive) {
                val isConnected = pollQrSnapshot()
                if (isConnected) {
                    // The loop clears its own handle before emitting; emit suspends when the
                    // buffer is full, unlike tryEmit.
                    qrFlowRequested = false
                    qrPollingJob = null
                    _uiState.value = _uiState.value.copy(
                        qrCode = null,
                        status = null,
                        message = null
                    )
                    _events.emit(DashboardEvent.WhatsAppConnected)
                    return@launch
                }

                // Failed polls wait the same 12 seconds before the next try.
                delay(QR_POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * Returns true when connected. For example, a QR status of "CONNECTED" gives true even if the
     * status call fails.
     */
    private suspend fun pollQrSnapshot(): Boolean {
        return try {
            val qrResponse = apiService.getQRCode()
            val updatedStatus = runCatching { loadWhatsAppStatus() }.getOrNull()
            val connectedViaQr = qrResponse.status.equals("connected", ignoreCase = true)
            val connectedViaStatus = updatedStatus?.isConnectionActive() == true
            val isConnected = connectedViaQr || connectedViaStatus

            // Clears errorMessage and takes the QR fields exactly as the server returned them.
            _uiState.value = _uiState.value.copy(
                errorMessage = null,
                qrCode = qrResponse.qr,
                status = qrResponse.status,
                message = qrResponse.message,
                whatsAppStatus = updatedStatus ?: _uiState.value.whatsAppStatus
            )

            isConnected
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors go into status and message, not errorMessage, so the QR view shows them;
            // returning false lets the loop keep polling.
            _uiState.value = _uiState.value.copy(
                status = "error",
                message = e.formatErrorMessage("Failed to fetch QR code")
            )
            false
        }
    }

    /**
     * Positional constructor arguments; the timestamp is the current instant in ISO-8601 form.
     */
    private fun disconnectedStatus(): WhatsAppStatusResponse {
        return WhatsAppStatusResponse(
            "offline",
            "Not connected",
            "Inactive",
            "Disconnected",
            Instant.now().toString(),
            null,
            "disconnected"
        )
    }

    // Prefers a message from the error body, then status-specific text, then the fallback.
    private fun Throwable.formatErrorMessage(fallback: String): String {
        // For example, HTTP 403 with body {"error":" quota "} gives "quota". A body of
        // {"message":null,"error":"x"} stops at the first key found, parses to empty text and
        // falls through to "Access denied.". A body that is not JSON is ignored silently.
        return when (this) {
            is HttpException -> {
                val body = response()?.errorBody()?.string()
                if (!body.isNullOrBlank()) {
                    try {
                        val json = JSONObject(body)
                        val parsed = when {
                            json.has("message") -> if (json.isNull("message")) "" else json.optString("message")
                            json.has("error") -> if (json.isNull("error")) "" else json.optString("error")
                            json.has("reason") -> if (json.isNull("reason")) "" else json.optString("reason")
                            else -> ""
                        }.trim()
                        if (parsed.isNotBlank()) return parsed
                    } catch (_: Exception) {
                    }
                }
                // message() is the HTTP reason phrase from the response.
                when (code()) {
                    401 -> "Session expired. Please sign in again."
                    403 -> "Access denied."
                    429 -> "Too many requests. Please retry later."
                    else -> message() ?: fallback
                }
            }
            is IOException -> "Network error. Please try again."
            else -> message ?: fallback
        }
    }

    private companion object {
        // Delay between QR polls while waiting for the scan.
        const val QR_POLL_INTERVAL_MS = 12_000L
    }
}

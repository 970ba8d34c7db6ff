package com.rentador.android.data.network

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Holds whether the app's server is reachable. Failed API calls report an interruption; the
 * health probe clears it, and each recovery bumps recoveryVersion so screens can reload.
 */
class ServiceAvailabilityMonitor(
    private val probe: ServiceHealthProbe,
) {
    private val _state = MutableStateFlow(ServiceAvailabilityState())
    val state: StateFlow<ServiceAvailabilityState> = _state.asStateFlow()

    /**
     * Checks run one at a time, so a retry tap and the watch loop never probe together.
     */
    private val checkLock = Mutex()

    fun reportFailure(interruption: ServiceInterruption) {
        _state.update { it.copy(interruption = interruption) }
    }

    /**
     * Probes the server once; when it answers, the interruption clears and recoveryVersion goes
     * up. Returns whether the service is available.
     */
    suspend fun checkNow(): Boolean = checkLock.withLock {
        _state.update { it.copy(checking = true) }
        try {
            val available = probe.isAvailable()
            _state.update { current ->
                if (available && current.interruption != null) {
                    current.copy(interruption = null, recoveryVersion = current.recoveryVersion + 1)
                } else {
                    current
                }
            }
            available
        } finally {
            _state.update { it.copy(checking = false) }
        }
    }

    /**
     * Probes with growing pauses (2 s doubling up to 30 s) until the interruption clears.
     */
    suspend fun watchUntilRecovered() {
        var pauseMs = FIRST_PAUSE_MS
        while (_state.value.interruption != null) {
            delay(pauseMs)
            if (_state.value.interruption == null || checkNow()) return
            pauseMs = (pauseMs * 2).coerceAtMost(MAX_PAUSE_MS)
        }
    }

    private companion object {
        const val FIRST_PAUSE_MS = 2_000L
        const val MAX_PAUSE_MS = 30_000L
    }
}

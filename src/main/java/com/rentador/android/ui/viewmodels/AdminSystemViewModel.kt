/*
 * Loads system metrics and queue statistics together and publishes them as one read-only state
 * flow. load runs both API calls one after the other inside a single runCatching. If either call
 * fails, nothing from that fetch is kept and the failure goes to handleError. On success the whole
 * state is replaced. handleError maps the failure to a message, notifying the auth repository
 * first on a 401.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

@HiltViewModel
class AdminSystemViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        AdminSystemUiState(
            isLoading = false,
            metrics = null,
            queueStats = null,
            error = null
        )
    )
    val uiState: StateFlow<AdminSystemUiState> = _uiState.asStateFlow()

    fun load(force: Boolean = false) {
        val current = _uiState.value
        if (current.isLoading) return
        // Only metrics decide whether data counts as cached. With force false and metrics present,
        // nothing is fetched, even if queueStats is null.
        if (!force && current.metrics != null) return

        viewModelScope.launch {
            _uiState.value = current.copy(isLoading = true, error = null)
            runCatching {
                // getSystemMetrics finishes before getStats starts. If it throws, getStats is
                // never called.
                val metrics = apiService.getSystemMetrics()
                val queue = apiService.getStats()
                metrics to queue
            }.onSuccess { (metrics, queue) ->
                _uiState.value = AdminSystemUiState(
                    isLoading = false,
                    metrics = metrics,
                    queueStats = queue,
                    error = null
                )
            }.onFailure { throwable ->
                handleError(throwable)
            }
        }
    }

    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    if (throwable.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        throwable.message()
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }
            // Copying the latest state keeps earlier metrics and queue stats on screen next to the
            // new error.
            _uiState.value = _uiState.value.copy(isLoading = false, error = message)
        }
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }
}

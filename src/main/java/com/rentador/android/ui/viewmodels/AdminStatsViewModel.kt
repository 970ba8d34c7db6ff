/*
 * Fetches admin statistics from the API and publishes them to the screen as a read-only state
 * flow. load starts a coroutine that marks the state as loading, calls getStats, and then either
 * stores the result or passes the failure to handleError. handleError turns the failure into a
 * user-facing message, and on a 401 it first notifies the auth repository.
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
class AdminStatsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        AdminStatsUiState(
            isLoading = false,
            stats = null,
            error = null
        )
    )
    val uiState: StateFlow<AdminStatsUiState> = _uiState.asStateFlow()

    fun load(force: Boolean = false) {
        val current = _uiState.value
        // Calls made while the state shows a request in progress return without fetching.
        if (current.isLoading) return
        // Stats already loaded are reused unless force is true: after a success, load() does
        // nothing and load(force = true) fetches again.
        if (!force && current.stats != null) return

        viewModelScope.launch {
            _uiState.value = current.copy(isLoading = true, error = null)
            runCatching { apiService.getStats() }
                .onSuccess { stats ->
                    _uiState.value = current.copy(isLoading = false, stats = stats, error = null)
                }
                .onFailure { throwable ->
                    handleError(throwable)
                }
        }
    }

    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    // On a 401 the auth repository is told first, then the fixed sign-in message
                    // is shown. For any other HTTP code, Retrofit's status message is shown.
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
            // This reads the latest state instead of the snapshot, so only the loading flag and
            // error change and earlier stats stay visible.
            _uiState.value = _uiState.value.copy(isLoading = false, error = message)
        }
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }
}

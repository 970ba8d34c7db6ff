/*
 * Keeps paged admin log state for a screen and fetches pages of 50 logs from the API. load
 * replaces the list for one level, and loadMore appends the next page at an offset equal to the
 * number of logs already held. Both send failures to handleError. The isLoading flag in the shared
 * state flow stops requests from overlapping.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AdminLogsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminLogsUiState())
    val uiState: StateFlow<AdminLogsUiState> = _uiState.asStateFlow()

    /**
     * With no arguments it reloads the current level; force skips the cache check below.
     */
    fun load(level: String = _uiState.value.level, force: Boolean = false) {
        val current = _uiState.value
        if (current.isLoading) return
        // Skips the call when logs for this level are already held, so only a new level or force
        // fetches page one again.
        if (!force && current.logs.isNotEmpty() && level == current.level) return

        viewModelScope.launch {
            // Setting isLoading here makes later load and loadMore calls return early until this
            // request ends.
            _uiState.value = current.copy(isLoading = true, error = null, level = level, offset = 0)
            try {
                val data = apiService.getLogs(level = level, limit = 50, offset = 0)
                if (data.success) {
                    // Built from the snapshot taken before launch, this replaces the list; for
                    // example, 50 logs of a total of 120 gives hasMore true.
                    _uiState.value = current.copy(
                        isLoading = false,
                        logs = data.logs,
                        level = level,
                        total = data.total,
                        offset = 0,
                        hasMore = data.logs.size < data.total,
                        error = null,
                    )
                } else {
                    // Because this copies the pre-call snapshot, earlier logs stay and level goes
                    // back to its previous value.
                    _uiState.value = current.copy(
                        isLoading = false,
                        error = "Failed to load logs",
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    fun loadMore() {
        val current = _uiState.value
        if (current.isLoading || !current.hasMore) return

        viewModelScope.launch {
            // After 50 rows are held, the next page starts at offset 50.
            val nextOffset = current.logs.size
            _uiState.value = current.copy(isLoading = true, error = null)
            try {
                val data = apiService.getLogs(level = current.level, limit = 50, offset = nextOffset)
                if (data.success) {
                    val merged = current.logs + data.logs
                    // hasMore uses the merged size: 100 of 120 stays true, then 120 of 120 turns
                    // it false.
                    _uiState.value = current.copy(
                        isLoading = false,
                        logs = merged,
                        total = data.total,
                        offset = nextOffset,
                        hasMore = merged.size < data.total,
                        error = null,
                    )
                } else {
                    _uiState.value = current.copy(isLoading = false, error = "Failed to load logs")
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    private fun handleError(throwable: Throwable) {
        // Runs in its own coroutine because handleUnauthorized suspends; it writes onto the latest
        // state, so the level set at the start of the request stays.
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    // On a 401, the auth repository handles the lost session before the expiry
                    // message is shown.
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
            _uiState.value = _uiState.value.copy(isLoading = false, error = message)
        }
    }
}

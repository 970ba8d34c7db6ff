/*
 * Loads a paged list of mobile errors from the API and exposes it through one state flow. load
 * fetches the first 50 items from offset 0, and loadMore appends the next page, starting after the
 * items already held. Both send any exception to handleError, which turns it into a message and,
 * on HTTP 401, first lets the auth repository handle the expired session. While the isLoading flag
 * is set, new load and loadMore calls return without starting a request.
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

class MobileErrorsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(MobileErrorsUiState())
    val uiState: StateFlow<MobileErrorsUiState> = _uiState.asStateFlow()

    /**
     * Without force, a list that already holds errors is kept as it is, and a request already in
     * progress blocks a new one.
     */
    fun load(force: Boolean = false) {
        val current = _uiState.value
        if (current.isLoading) return
        if (!force && current.errors.isNotEmpty()) return

        viewModelScope.launch {
            _uiState.value = current.copy(isLoading = true, error = null, offset = 0)
            try {
                val response = apiService.getMobileErrors(limit = 50, offset = 0)
                if (response.success) {
                    // hasMore compares the page size with the server total: 50 of 120 gives true,
                    // 120 of 120 gives false.
                    _uiState.value = current.copy(
                        isLoading = false,
                        errors = response.data,
                        total = response.total,
                        offset = 0,
                        hasMore = response.data.size < response.total
                    )
                } else {
                    _uiState.value = current.copy(
                        isLoading = false,
                        error = response.error ?: "Failed to load errors"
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
            // The next page starts after the items already held, so with 50 loaded the offset is
            // 50.
            val nextOffset = current.errors.size
            _uiState.value = current.copy(isLoading = true, error = null)
            try {
                val response = apiService.getMobileErrors(limit = 50, offset = nextOffset)
                if (response.success) {
                    // The new page is appended, so 50 held plus a 20-item page gives 70, and
                    // hasMore is then 70 < total.
                    val nextErrors = current.errors + response.data
                    _uiState.value = current.copy(
                        isLoading = false,
                        errors = nextErrors,
                        total = response.total,
                        offset = nextOffset,
                        hasMore = nextErrors.size < response.total
                    )
                } else {
                    _uiState.value = current.copy(
                        isLoading = false,
                        error = response.error ?: "Failed to load errors"
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * The catch branches of both loaders end here. The state is read again inside the launch, so
     * the list stays as it is and only the loading flag and message change.
     */
    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    if (throwable.code() == 401) {
                        // A 401 first lets the auth repository deal with the expired session, then
                        // shows the sign-in message.
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        // Other HTTP codes show the response's status message.
                        throwable.message()
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }

            _uiState.value = _uiState.value.copy(
                isLoading = false,
                error = message
            )
        }
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }
}

/*
 * Holds paged state for an admin list of sale-offer mismatches fetched from ApiService and exposes
 * it as a read-only StateFlow. load fetches the first page of 50 from offset 0 and replaces the
 * list, while loadMore requests the next page starting at the current item count and appends it.
 * Both set isLoading before the request and clear it on every outcome, and a call made while that
 * flag is set returns without requesting. A non-success response shows its own message, while
 * thrown errors go through handleError, which maps them to user-facing text and, on HTTP 401,
 * first hands off to AuthRepository.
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

class AdminMismatchesViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Every update replaces the whole value through copy instead of mutating fields.
     */
    private val _uiState = MutableStateFlow(AdminMismatchesUiState())
    val uiState: StateFlow<AdminMismatchesUiState> = _uiState.asStateFlow()

    // Loads the first page; skipped while loading or when items are already present, unless forced.
    fun load(force: Boolean = false) {
        val current = _uiState.value
        if (current.isLoading) return
        if (!force && current.items.isNotEmpty()) return

        viewModelScope.launch {
            // Only offset is reset here; the old items stay in state until the response arrives,
            // so a forced reload keeps the list visible.
            _uiState.value = current.copy(isLoading = true, errorMessage = null, offset = 0)
            try {
                val resp = apiService.getSaleOfferMismatches(limit = 50, offset = 0)
                if (resp.success) {
                    // Built from the snapshot taken before launch, so state changes made since
                    // then are replaced. With 50 items received and a total of 120, hasMore is
                    // true.
                    _uiState.value = current.copy(
                        isLoading = false,
                        errorMessage = null,
                        items = resp.data,
                        total = resp.total,
                        offset = 0,
                        hasMore = resp.data.size < resp.total
                    )
                } else {
                    _uiState.value = current.copy(
                        isLoading = false,
                        errorMessage = resp.message ?: "Failed to load mismatches"
                    )
                }
            } catch (e: Throwable) {
                handleError(e)
            }
        }
    }

    fun loadMore() {
        val current = _uiState.value
        if (current.isLoading || !current.hasMore) return

        viewModelScope.launch {
            // The next page starts after the items already held, for example offset 50 after the
            // first page.
            val nextOffset = current.items.size
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val resp = apiService.getSaleOfferMismatches(limit = 50, offset = nextOffset)
                if (resp.success) {
                    // With 100 items merged and a total of 120, hasMore stays true; a final page
                    // of 20 brings the count to 120 and sets it false.
                    val merged = current.items + resp.data
                    _uiState.value = current.copy(
                        isLoading = false,
                        errorMessage = null,
                        items = merged,
                        total = resp.total,
                        offset = nextOffset,
                        hasMore = merged.size < resp.total
                    )
                } else {
                    _uiState.value = current.copy(
                        isLoading = false,
                        errorMessage = resp.message ?: "Failed to load mismatches"
                    )
                }
            } catch (e: Throwable) {
                handleError(e)
            }
        }
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    /**
     * Launches its own coroutine because handleUnauthorized suspends. It reads the state at that
     * moment, not a caller's snapshot, so only isLoading and errorMessage change and the loaded
     * items are kept.
     */
    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    // A 401 ends the session before reporting the error
                    if (throwable.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        // Uses the status message of the HTTP response.
                        throwable.message()
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }

            val current = _uiState.value
            _uiState.value = current.copy(isLoading = false, errorMessage = message)
        }
    }
}

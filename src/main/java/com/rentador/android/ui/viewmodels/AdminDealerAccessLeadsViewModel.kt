/*
 * Loads dealer access leads one page at a time from the API and publishes each outcome as a new
 * immutable state in a single StateFlow. Every fetch goes through load; the paging methods only
 * compute a new offset and force a reload. A failed response keeps the previous page and sets an
 * error. A thrown exception is routed to handleError, which signs the user out on HTTP 401 and
 * turns the exception into a message.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.net.HttpURLConnection
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

@HiltViewModel
class AdminDealerAccessLeadsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminDealerAccessLeadsUiState())
    val uiState: StateFlow<AdminDealerAccessLeadsUiState> = _uiState.asStateFlow()

    /**
     * The defaults reuse the current query and offset, so a call with no arguments asks for the
     * current page again.
     */
    fun load(searchQuery: String = _uiState.value.searchQuery, offset: Int = _uiState.value.offset, force: Boolean = false) {
        val state = _uiState.value
        val normalizedQuery = searchQuery.trim()
        val normalizedOffset = offset.coerceAtLeast(0)
        if (state.isLoading) return
        // Skips the request when the same query and offset already have items; an empty result is
        // fetched again even without force.
        if (!force && state.items.isNotEmpty() && state.searchQuery == normalizedQuery && state.offset == normalizedOffset) return

        viewModelScope.launch {
            // The requested query and offset are stored before the call, so the UI shows the
            // target page while it loads.
            _uiState.value = state.copy(
                isLoading = true,
                error = null,
                offset = normalizedOffset,
                searchQuery = normalizedQuery
            )
            try {
                // A blank query is sent as null, and the page size is the limit captured before
                // launch.
                val response = apiService.getAdminDealerAccessLeads(
                    "all",
                    normalizedQuery.ifEmpty { null },
                    state.limit,
                    normalizedOffset
                )
                if (!response.success) {
                    // On failure the previous items, total, offset and query are kept; only the
                    // error changes.
                    _uiState.value = state.copy(
                        isLoading = false,
                        error = messageOrDefault(response.message, "Failed to load dealer access leads"),
                        successMessage = null
                    )
                    return@launch
                }

                // The offset is taken from the response, not the request; a non-positive limit
                // from the server is ignored and the previous one kept.
                _uiState.value = state.copy(
                    isLoading = false,
                    items = response.data,
                    total = response.total,
                    offset = response.offset,
                    limit = response.limit.takeIf { it > 0 } ?: state.limit,
                    searchQuery = normalizedQuery,
                    error = null
                )
            } catch (throwable: Throwable) {
                // Restores the offset and query from before the request so paging resumes from the
                // last page that loaded; isLoading stays true until handleError's coroutine clears
                // it.
                _uiState.value = _uiState.value.copy(offset = state.offset, searchQuery = state.searchQuery)
                handleError(throwable)
            }
        }
    }

    fun loadNextPage() {
        val state = _uiState.value
        if (state.isLoading || !state.hasMore) return
        // hasMore stops paging past total; with offset 25 and limit 25, this requests offset 50.
        load(searchQuery = state.searchQuery, offset = state.offset + state.limit, force = true)
    }

    fun loadPreviousPage() {
        val state = _uiState.value
        if (state.isLoading || state.offset <= 0) return
        // Clamped at zero: offset 10 with limit 25 goes back to 0, not -15.
        load(searchQuery = state.searchQuery, offset = (state.offset - state.limit).coerceAtLeast(0), force = true)
    }

    fun clearStatus() {
        _uiState.value = _uiState.value.copy(error = null, successMessage = null)
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    /**
     * Launches its own coroutine because handleUnauthorized suspends, and the catch block can't
     * await it.
     */
    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> if (throwable.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    handleUnauthorized()
                    "Session expired. Please sign in again."
                } else {
                    // For non-401 codes the message comes from HttpException.message(), the HTTP
                    // status text.
                    throwable.message()
                }

                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                error = message,
                successMessage = null
            )
        }
    }

    /**
     * A blank server message is treated as missing.
     */
    private fun messageOrDefault(message: String?, fallback: String): String {
        return if (message.isNullOrBlank()) fallback else message
    }
}

/*
 * Loads admin analytics for a rolling UTC date window and an optional dealer segment, and exposes
 * the result as one immutable state through a StateFlow. load decides whether a fetch is needed,
 * marks the state as loading, then calls four endpoints in turn and commits their data only if
 * every response succeeds. The first failed response sets its own message and leaves the earlier
 * data in place. setWindowDays and setSegment force a reload with one value changed. Thrown errors
 * go to handleError, which signs the user out through the auth repository on HTTP 401.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import java.io.IOException
import java.time.LocalDate
import java.time.ZoneOffset
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class AdminAnalyticsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Only this class writes the state; uiState gives collectors a read-only view of it.
     */
    private val _uiState = MutableStateFlow(AdminAnalyticsUiState())
    val uiState: StateFlow<AdminAnalyticsUiState> = _uiState.asStateFlow()

    /**
     * The defaults are read from the current state at call time, so an omitted argument keeps the
     * existing window or segment.
     */
    fun load(
        windowDays: Int = _uiState.value.windowDays,
        segment: String? = _uiState.value.selectedSegment,
        force: Boolean = false
    ) {
        // The window is clamped to 7..90 days, so 3 becomes 7 and 365 becomes 90.
        val safeWindow = windowDays.coerceIn(7, 90)
        // A blank or all-whitespace segment becomes null, meaning no filter, so "  " and null
        // compare equal below.
        val normalizedSegment = segment?.trim()?.ifBlank { null }
        val currentState = _uiState.value
        val shouldLoad = force ||
            currentState.overview == null ||
            currentState.windowDays != safeWindow ||
            currentState.selectedSegment != normalizedSegment
        // Returns when nothing changed and data already exists, or while a load is running; a
        // forced call made during a load also returns without effect.
        if (!shouldLoad || currentState.isLoading) return

        viewModelScope.launch {
            // Every state built in this block copies the snapshot taken before launch.
            _uiState.value = currentState.copy(
                isLoading = true,
                windowDays = safeWindow,
                selectedSegment = normalizedSegment,
                errorMessage = null
            )
            try {
                // The window includes today: with 7 days the start is today minus 6, and
                // LocalDate.toString gives yyyy-MM-dd strings.
                val today = LocalDate.now(ZoneOffset.UTC)
                val startDate = today.minusDays((safeWindow - 1).toLong()).toString()
                val endDate = today.toString()

                // The four calls run one after another, and a thrown exception skips the remaining
                // calls and goes to the catch.
                val overviewResponse = apiService.getAdminAnalyticsOverview(startDate, endDate)
                val seriesResponse = apiService.getAdminAnalyticsSeries(startDate, endDate)
                val segmentsResponse = apiService.getAdminAnalyticsSegments(startDate, endDate)
                // Fetches the first page of dealers (limit 20, offset 0); this is the only call
                // filtered by segment.
                val dealersResponse = apiService.getAdminAnalyticsDealers(
                    startDate,
                    endDate,
                    20,
                    0,
                    normalizedSegment
                )

                // Only the overview must have non-null data; the other responses are checked for
                // success alone, so their data may be null.
                if (!overviewResponse.success || overviewResponse.data == null) {
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        windowDays = safeWindow,
                        selectedSegment = normalizedSegment,
                        errorMessage = "Failed to load analytics overview"
                    )
                    return@launch
                }
                if (!seriesResponse.success) {
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        windowDays = safeWindow,
                        selectedSegment = normalizedSegment,
                        errorMessage = "Failed to load analytics trend"
                    )
                    return@launch
                }
                if (!segmentsResponse.success) {
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        windowDays = safeWindow,
                        selectedSegment = normalizedSegment,
                        errorMessage = "Failed to load analytics segments"
                    )
                    return@launch
                }
                if (!dealersResponse.success) {
                    _uiState.value = currentState.copy(
                        isLoading = false,
                        windowDays = safeWindow,
                        selectedSegment = normalizedSegment,
                        errorMessage = "Failed to load dealer analytics drilldown"
                    )
                    return@launch
                }

                // All four calls succeeded, so every section is replaced at once, together with
                // the dealer total the server reports.
                _uiState.value = currentState.copy(
                    isLoading = false,
                    windowDays = safeWindow,
                    selectedSegment = normalizedSegment,
                    overview = overviewResponse.data,
                    series = seriesResponse.data,
                    segments = segmentsResponse.data,
                    dealers = dealersResponse.data,
                    dealersTotal = dealersResponse.total,
                    errorMessage = null
                )
            } catch (throwable: Throwable) {
                // handleError copies the latest state, so the window and segment set when loading
                // began are kept.
                handleError(throwable)
            }
        }
    }

    fun setWindowDays(windowDays: Int) {
        load(windowDays = windowDays, force = true)
    }

    fun setSegment(segment: String?) {
        load(segment = segment, force = true)
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    /**
     * Builds the message in a new coroutine because the 401 path must suspend; it sets the message
     * only after the auth repository returns.
     */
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
            // Clearing isLoading lets the next load call go ahead.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = message
            )
        }
    }
}

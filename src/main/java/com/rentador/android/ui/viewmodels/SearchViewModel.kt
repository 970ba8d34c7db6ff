/*
 * Drives the search screen: it turns typed text and filter choices into paged offer requests,
 * fetches debounced reference suggestions, and keeps the recent-searches list in step, all
 * published through one SearchUiState flow. Typing goes through onSearchQueryChange and
 * loadSuggestions, while picks and explicit searches go through refresh and loadMessages, which
 * fills or extends the offer list. currentQuery, selectedSuggestionReference and
 * searchInputFocused are the shared state that both coroutine paths read to decide what to request
 * and whether a late result still applies. Failures go through handleError, which maps them to a
 * message or a subscription block. A read cut by a service interruption is stored and replayed by
 * onServiceRecovered.
 */
package com.rentador.android.ui.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.rentador.android.data.model.SaleOfferSuggestion
import com.rentador.android.data.model.SearchOffer
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.CreateDealerRequestRequest
import com.rentador.android.data.network.isServiceInterruption
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.data.repository.RecentSearchRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.ceil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository,
    private val recentSearchRepository: RecentSearchRepository
) : ViewModel() {

    /**
     * The state starts with the stored recent searches, so the list is available before the user
     * types.
     */
    private val _uiState = MutableStateFlow(
        SearchUiState(
            recentSearches = recentSearchRepository.getRequestsRecentSearches()
        )
    )
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * Read once at construction. Later reads of the live identity are compared against it to drop
     * late offer results and to skip unauthorized handling after the signed-in account has
     * changed.
     */
    private val accountSessionIdentity = authRepository.sessionIdentity.value
    /**
     * The offer load in flight. Each new load cancels it, so only the latest request writes
     * results.
     */
    private var currentJob: Job? = null
    private var suggestionsJob: Job? = null
    /**
     * Trimmed copy of the field text. Suggestion coroutines compare their query against it to
     * detect that the user kept typing.
     */
    private var currentQuery: String = ""
    /**
     * When set, loads send it as the model reference and send no free-text search.
     */
    private var selectedSuggestionReference: String? = null
    private var searchInputFocused: Boolean = false
    /**
     * Retry closure for the last offer load that failed with a service interruption. Starting any
     * new load clears it.
     */
    private var interruptedRead: (() -> Unit)? = null

    /**
     * The closure is cleared before it runs, so one recovery replays the read only once. The
     * replayed load can set it again if it is interrupted too.
     */
    fun onServiceRecovered() {
        clearError()
        interruptedRead?.let {
            interruptedRead = null
            it.invoke()
        }
    }

    /**
     * The raw text stays in searchQuery for display, while currentQuery holds the trimmed text.
     * Any edit drops a picked suggestion, so the next load is a free-text search again.
     */
    fun onSearchQueryChange(query: String) {
        currentQuery = query.trim()
        selectedSuggestionReference = null
        suggestionsJob?.cancel()
        val recent = recentSearchRepository.getRequestsRecentSearches()
        // With an empty field, suggestions are hidden and the recent searches appear only while
        // the field has focus.
        if (currentQuery.isBlank()) {
            _uiState.value = _uiState.value.copy(
                searchQuery = query,
                referenceSuggestions = emptyList(),
                suggestionsVisible = false,
                recentSearches = recent,
                showRecentSearches = searchInputFocused && recent.isNotEmpty()
            )
            return
        }

        // suggestionsVisible is set here, but loadSuggestions hides it again if the normalized
        // query has fewer than three characters.
        _uiState.value = _uiState.value.copy(
            searchQuery = query,
            referenceSuggestions = emptyList(),
            suggestionsVisible = query.isNotBlank(),
            recentSearches = recent,
            showRecentSearches = false
        )
        loadSuggestions(currentQuery)
    }

    /**
     * Losing focus hides both panels. Gaining focus shows recent searches only when the field is
     * blank, no suggestions are listed and the stored list is not empty.
     */
    fun onSearchFocusChanged(isFocused: Boolean) {
        searchInputFocused = isFocused
        if (!isFocused) {
            hideSuggestions()
            return
        }
        val state = _uiState.value
        val recent = recentSearchRepository.getRequestsRecentSearches()
        _uiState.value = state.copy(
            recentSearches = recent,
            showRecentSearches = isFocused &&
                state.searchQuery.trim().isBlank() &&
                state.referenceSuggestions.isEmpty() &&
                recent.isNotEmpty()
        )
        // Refocusing with text in the field fetches suggestions for that text again.
        if (currentQuery.isNotBlank()) {
            loadSuggestions(currentQuery)
        }
    }

    /**
     * The recent entry is not saved again here. loadMessages saves currentQuery when the first
     * page loads, which moves it back into the list.
     */
    fun selectRecentSearch(query: String) {
        val normalized = query.trim()
        if (normalized.isBlank()) return
        hideSuggestions()
        currentQuery = normalized
        selectedSuggestionReference = null
        _uiState.value = _uiState.value.copy(
            searchQuery = normalized,
            referenceSuggestions = emptyList(),
            suggestionsVisible = false,
            showRecentSearches = false
        )
        refresh()
    }

    fun clearRecentSearches() {
        recentSearchRepository.clearRequestsRecentSearches()
        _uiState.value = _uiState.value.copy(
            recentSearches = emptyList(),
            showRecentSearches = false
        )
    }

    /**
     * After a removal the panel stays open only under the same conditions that apply when the
     * field gains focus.
     */
    fun removeRecentSearch(query: String) {
        recentSearchRepository.removeRequestsRecentSearch(query)
        val state = _uiState.value
        val recent = recentSearchRepository.getRequestsRecentSearches()
        _uiState.value = state.copy(
            recentSearches = recent,
            showRecentSearches = searchInputFocused &&
                state.searchQuery.trim().isBlank() &&
                state.referenceSuggestions.isEmpty() &&
                recent.isNotEmpty()
        )
    }

    /**
     * The picked reference is both the query and the selected reference, so loadMessages filters
     * by reference alone. It is stored as a recent search before the request starts.
     */
    fun selectSuggestion(suggestion: OfferReferenceSuggestion) {
        val normalized = suggestion.modelReference.trim()
        if (normalized.isBlank()) return
        hideSuggestions()
        currentQuery = normalized
        selectedSuggestionReference = normalized
        recentSearchRepository.saveRequestsRecentSearch(normalized)
        _uiState.value = _uiState.value.copy(
            searchQuery = normalized,
            referenceSuggestions = emptyList(),
            suggestionsVisible = false,
            recentSearches = recentSearchRepository.getRequestsRecentSearches(),
            showRecentSearches = false
        )
        refresh()
    }

    /**
     * Applies a suggestion given by its normalized ids: the model id picks the listed suggestion
     * whose reference normalizes to it. Searches filter by model reference only, so the
     * manufacturer id does not narrow the request.
     */
    fun useSuggestedReference(manufacturerId: String?, modelId: String) {
        // The match uses normalized tokens, so "116 500-ln" matches a listed reference "116500LN".
        // If nothing matches, nothing happens.
        _uiState.value.referenceSuggestions
            .firstOrNull { normalizeReferenceToken(it.modelReference) == normalizeReferenceToken(modelId) }
            ?.let(::selectSuggestion)
    }

    // A recent query picked into the field is searched as that previous search.
    fun setSearchBackBehaviorPrevious() = selectRecentSearch(currentQuery)

    /**
     * Cancels a pending suggestion fetch but keeps the fetched list in state. Only the visibility
     * flags change.
     */
    fun hideSuggestions() {
        suggestionsJob?.cancel()
        suggestionsJob = null
        _uiState.value = _uiState.value.copy(
            suggestionsVisible = false,
            showRecentSearches = false
        )
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(
            error = null
        )
    }

    /**
     * onSearchQueryChange also schedules a suggestion fetch, and refresh then loads the first page
     * for the same text.
     */
    fun search(query: String) {
        selectedSuggestionReference = null
        onSearchQueryChange(query)
        refresh()
    }

    fun toggleFilters(visible: Boolean) {
        _uiState.value = _uiState.value.copy(showFilters = visible)
    }

    /**
     * Changing the filters only updates state. The new values take effect on the next load, for
     * example through applyFilters.
     */
    fun updateItemsPerPage(items: Int) {
        if (_uiState.value.itemsPerPage == items) return
        _uiState.value = _uiState.value.copy(itemsPerPage = items)
    }

    /**
     * Normalizes to a known region, so " EU " becomes "eu". Any other value becomes "", and loads
     * then send no region.
     */
    fun updateCountryRegionFilter(region: String) {
        val normalizedRegion = normalizeCountryRegion(region)
        if (_uiState.value.countryRegionFilter == normalizedRegion) return
        _uiState.value = _uiState.value.copy(countryRegionFilter = normalizedRegion)
    }

    fun applyFilters() {
        refresh()
    }

    /**
     * Needs at least two characters after trimming, unlike the three that loadSuggestions uses.
     * The main image falls back from image to thumb to full, and each image path is turned into a
     * full URL. Any failure yields an empty list, and a 401 also triggers unauthorized handling.
     */
    suspend fun fetchReferenceSuggestions(query: String): List<SaleOfferSuggestion> {
        val normalized = query.trim()
        if (normalized.length < 2) return emptyList()
        return runCatching {
            apiService.getSaleOfferSuggestions(
                query = normalized,
                limit = SUGGESTIONS_LIMIT
            ).data.map { suggestion ->
                val resolvedImage = buildImageUrl(
                    suggestion.image?.trim()?.takeIf { it.isNotBlank() }
                        ?: suggestion.imageThumb?.trim()?.takeIf { it.isNotBlank() }
                        ?: suggestion.imageFull?.trim()?.takeIf { it.isNotBlank() }
                )
                val resolvedThumb = buildImageUrl(suggestion.imageThumb)
                val resolvedFull = buildImageUrl(suggestion.imageFull)
                suggestion.copy(
                    image = resolvedImage,
                    imageThumb = resolvedThumb,
                    imageFull = resolvedFull
                )
            }
        }.getOrElse { throwable ->
            if (throwable is HttpException && throwable.code() == 401) {
                handleUnauthorized()
            }
            emptyList()
        }
    }

    suspend fun createDealerManualRequest(
        reference: String,
        condition: String,
        year: Int?,
        comment: String?
    ): Result<Unit> {
        // Removes all whitespace and uppercases the reference, so " ab 12 cd " becomes "AB12CD".
        val normalizedReference = reference.trim().uppercase().replace("\\s+".toRegex(), "")
        if (normalizedReference.isBlank()) {
            return Result.failure(IllegalArgumentException("Reference is required"))
        }

        // Any condition other than new, used or any becomes "any". A year outside 1900..2100 is
        // dropped and sent as null.
        val normalizedCondition = condition.trim().lowercase().let { value ->
            if (value == "new" || value == "used" || value == "any") value else "any"
        }
        val normalizedYear = year?.takeIf { it in 1900..2100 }
        val normalizedComment = comment?.trim()?.takeIf { it.isNotBlank() }

        return runCatching {
            val response = apiService.createDealerRequest(
                CreateDealerRequestRequest(
                    reference = normalizedReference,
                    condition = normalizedCondition,
                    year = normalizedYear,
                    comment = normalizedComment
                )
            )
            // A rejected response throws an IllegalStateException with the server message. In
            // recoverCatching that exception falls to the generic branch, so the server text
            // reaches the caller.
            if (!response.success) {
                error(response.message ?: "Failed to create request.")
            }
            // On success the screen switches to a reference search for the requested item and
            // reloads the first page.
            currentQuery = normalizedReference
            selectedSuggestionReference = normalizedReference
            _uiState.value = _uiState.value.copy(
                searchQuery = normalizedReference,
                referenceSuggestions = emptyList(),
                suggestionsVisible = false,
                showRecentSearches = false
            )
            refresh()
        }.recoverCatching { throwable ->
            error(resolveFriendlyMessage(throwable, "Failed to create request."))
        }
    }

    /**
     * A null cursor with append false means a fresh first page that replaces the current offers.
     */
    fun refresh() {
        loadMessages(nextCursor = null, append = false)
    }

    fun loadMore() {
        val state = _uiState.value
        // Paging runs only when no load is running, the server reported more results and a cursor
        // is present.
        if (state.isLoading || state.isLoadingMore || !state.hasMore || state.nextCursor.isNullOrBlank()) return
        loadMessages(nextCursor = state.nextCursor, append = true)
    }

    fun loadInitial() {
        // Skips the request when offers are already loaded, for example when the screen is shown
        // again.
        if (_uiState.value.offers.isNotEmpty()) return
        refresh()
    }

    private fun loadMessages(nextCursor: String?, append: Boolean) {
        // Cancelling first means a slower earlier response can never overwrite the newer one.
        // Clearing interruptedRead drops any retry of an older read.
        currentJob?.cancel()
        interruptedRead = null
        currentJob = viewModelScope.launch {
            _uiState.value = if (append) {
                _uiState.value.copy(isLoadingMore = true, error = null)
            } else {
                _uiState.value.copy(
                    isLoading = true,
                    error = null
                )
            }

            try {
                // Free text and reference are mutually exclusive. A picked suggestion sends only
                // the reference, and otherwise the trimmed query is sent, or nothing when it is
                // blank.
                val query = if (selectedSuggestionReference.isNullOrBlank()) {
                    currentQuery.takeIf { it.isNotBlank() }
                } else {
                    null
                }
                val modelReference = selectedSuggestionReference?.takeIf { it.isNotBlank() }

                val response = apiService.getSearchOffers(
                    search = query,
                    reference = modelReference,
                    limit = _uiState.value.itemsPerPage,
                    countryRegion = _uiState.value.countryRegionFilter.takeIf { it.isNotBlank() },
                    cursor = nextCursor
                )
                // Stops here if this job was cancelled while the request ran.
                ensureActive()
                // Drop results that arrive after the signed-in account changed.
                if (accountSessionIdentity != authRepository.sessionIdentity.value) {
                    _uiState.value = _uiState.value.copy(isLoading = false, isLoadingMore = false)
                    return@launch
                }

                val incoming = normalizeOffers(response.data)
                // When appending, the new page is added after the current offers. Otherwise it
                // replaces them.
                val mergedOffers = if (append) {
                    _uiState.value.offers + incoming
                } else {
                    incoming
                }
                // More results are offered only when the server says so and also gives a non-blank
                // cursor. The cursor is stored only in that case.
                val hasMore = response.hasMore && !response.nextCursor.isNullOrBlank()

                // Only a fresh first-page search of at least two characters goes into recent
                // searches. Paging never adds entries.
                if (!append &&
                    nextCursor.isNullOrBlank() &&
                    currentQuery.length >= MIN_RECENT_SEARCH_LENGTH
                ) {
                    recentSearchRepository.saveRequestsRecentSearch(currentQuery)
                }

                val refreshedRecent = recentSearchRepository.getRequestsRecentSearches()
                val hasQuery = currentQuery.isNotBlank()
                // A reply with success false still keeps its data but shows an error. Every
                // successful load clears any earlier subscription block. Suggestions survive only
                // while there is a query.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isLoadingMore = false,
                    offers = mergedOffers,
                    error = if (!response.success) "Failed to load messages" else null,
                    subscriptionBlocked = false,
                    subscriptionMessage = null,
                    subscriptionStatus = null,
                    subscriptionExpiresAt = null,
                    referenceSuggestions = if (hasQuery) _uiState.value.referenceSuggestions else emptyList(),
                    suggestionsVisible = if (hasQuery) _uiState.value.suggestionsVisible else false,
                    total = response.total,
                    hasMore = hasMore,
                    nextCursor = if (hasMore) response.nextCursor else null,
                    recentSearches = refreshedRecent,
                    showRecentSearches = if (hasQuery) {
                        false
                    } else {
                        searchInputFocused &&
                            !_uiState.value.suggestionsVisible &&
                            refreshedRecent.isNotEmpty()
                    }
                )
            } catch (throwable: Throwable) {
                // Only service interruptions become retryable. The retry reuses the same cursor
                // and append mode, so a failed page can be fetched again.
                if (throwable.isServiceInterruption()) {
                    interruptedRead = { loadMessages(nextCursor, append) }
                }
                handleError(throwable)
            }
        }
    }

    /**
     * Normalizing first means a query like "12-" counts as two characters, and then suggestions
     * are cleared without a request.
     */
    private fun loadSuggestions(query: String) {
        val normalizedQuery = normalizeReferenceToken(query)
        if (normalizedQuery.length < MIN_SUGGESTION_QUERY_LENGTH) {
            _uiState.value = _uiState.value.copy(
                referenceSuggestions = emptyList(),
                suggestionsVisible = false
            )
            return
        }

        suggestionsJob?.cancel()
        suggestionsJob = viewModelScope.launch {
            try {
                // The wait is a debounce. Each keystroke cancels the previous job, so a request
                // goes out only after 180 ms without changes.
                delay(SUGGESTIONS_DEBOUNCE_MS)
                // Checked before and after the request, so results for text the user has already
                // changed are discarded.
                if (query != currentQuery) return@launch

                val response = apiService.getSaleOfferSuggestions(
                    query = query,
                    limit = SUGGESTIONS_LIMIT
                )
                ensureActive()
                // A result that arrives after the field lost focus is not shown.
                if (!searchInputFocused) return@launch

                // Sorting by score before folding means that when two entries share a key, the
                // higher-scoring one is kept. The list is then cut to eight.
                val deduped = buildList {
                    if (response.success) {
                        response.data.forEach { suggestion ->
                            val mapped = mapSuggestion(suggestion, normalizedQuery)
                            if (mapped != null) {
                                add(mapped)
                            }
                        }
                    }
                }
                    .sortedByDescending { it.score }
                    .fold(mutableListOf<OfferReferenceSuggestion>()) { accumulator, suggestion ->
                        if (accumulator.none { it.key == suggestion.key }) {
                            accumulator.add(suggestion)
                        }
                        accumulator
                    }
                    .take(SUGGESTIONS_LIMIT)

                if (query != currentQuery) return@launch
                _uiState.value = _uiState.value.copy(
                    referenceSuggestions = deduped,
                    suggestionsVisible = deduped.isNotEmpty(),
                    showRecentSearches = false
                )
            } catch (throwable: Throwable) {
                // Cancellation is the normal result of the debounce restarting, so it neither logs
                // nor changes state.
                if (throwable is CancellationException) return@launch
                if (throwable is HttpException && throwable.code() == 401) {
                    handleUnauthorized()
                } else {
                    Log.w(TAG, "Failed to load search suggestions", throwable)
                }
                // On failure the panel falls back to recent searches, but only for a focused,
                // blank field.
                if (query != currentQuery) return@launch
                val state = _uiState.value
                _uiState.value = state.copy(
                    referenceSuggestions = emptyList(),
                    suggestionsVisible = false,
                    showRecentSearches = searchInputFocused &&
                        state.searchQuery.trim().isBlank() &&
                        state.recentSearches.isNotEmpty()
                )
            }
        }
    }

    /**
     * Skipped when the account differs from the one this view model started with, so a stale 401
     * does not sign out the new session.
     */
    private suspend fun handleUnauthorized() {
        if (accountSessionIdentity != authRepository.sessionIdentity.value) return
        authRepository.handleUnauthorized()
    }

    /**
     * Used by createDealerManualRequest and mirrors the messages in handleError, without the
     * subscription case.
     */
    private suspend fun resolveFriendlyMessage(error: Throwable, fallback: String): String {
        return when (error) {
            is HttpException -> {
                if (error.code() == 401) {
                    handleUnauthorized()
                    "Session expired. Please sign in again."
                } else {
                    val serverError = parseServerError(error.response()?.errorBody()?.string())
                    if (error.code() == 429 && serverError.retryAfterSeconds > 0) {
                        // Minutes are rounded up, so retryAfter 61 gives 2 and retryAfter 60 gives
                        // 1. A value of 0 or -1 shows only the server message.
                        val minutes = ceil(serverError.retryAfterSeconds / 60.0).toInt()
                        "${serverError.message} Try again in about $minutes min."
                    } else {
                        serverError.message.ifBlank { fallback }
                    }
                }
            }

            is IOException -> "Network issue. Please check your connection."
            is JsonParseException -> "Could not read server response. Please try again."
            else -> error.message ?: fallback
        }
    }

    /**
     * Launches a coroutine because unauthorized handling suspends. The error state is therefore
     * written a moment after the failure.
     */
    private fun handleError(error: Throwable) {
        if (error is CancellationException) return
        viewModelScope.launch {
            Log.w(TAG, "Failed to load search messages", error)
            val (nextError, nextSubscriptionBlocked, nextSubscriptionMessage) = when (error) {
                is HttpException -> {
                    if (error.code() == 401) {
                        handleUnauthorized()
                        Triple("Session expired. Please sign in again.", false, null)
                    } else {
                        val serverError = parseServerError(error.response()?.errorBody()?.string())
                        // An inactive subscription replaces the error with a blocked state that
                        // carries the server's status and expiry, and skips the generic update
                        // below.
                        if (error.code() == 403 && serverError.code == "SUBSCRIPTION_INACTIVE") {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                isLoadingMore = false,
                                error = null,
                                subscriptionBlocked = true,
                                subscriptionMessage = serverError.message,
                                subscriptionStatus = serverError.subscriptionStatus,
                                subscriptionExpiresAt = serverError.subscriptionExpiresAt
                            )
                            return@launch
                        }
                        val message = if (error.code() == 429 && serverError.retryAfterSeconds > 0) {
                            val minutes = ceil(serverError.retryAfterSeconds / 60.0).toInt()
                            "${serverError.message} Try again in about $minutes min."
                        } else {
                            serverError.message
                        }
                        Triple(message, false, null)
                    }
                }

                is IOException -> Triple("Network issue. Please check your connection.", false, null)
                is JsonParseException -> Triple("Could not read server response. Please try again.", false, null)
                else -> Triple(error.message ?: "Unexpected error.", false, null)
            }

            // All other errors clear the subscription fields and both loading flags, so the
            // spinner stops whatever the cause.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isLoadingMore = false,
                error = nextError,
                subscriptionBlocked = nextSubscriptionBlocked,
                subscriptionMessage = nextSubscriptionMessage,
                subscriptionStatus = null,
                subscriptionExpiresAt = null
            )
        }
    }

    /**
     * The result always has a non-blank message, and retryAfterSeconds is -1 when the body has no
     * usable value.
     */
    private fun parseServerError(rawBody: String?): SearchServerError {
        if (rawBody.isNullOrBlank()) {
            return SearchServerError(
                message = "Unexpected server error.",
                retryAfterSeconds = -1,
                code = "",
                subscriptionStatus = null,
                subscriptionExpiresAt = null
            )
        }

        return runCatching {
            val json = JSONObject(rawBody)
            val message = when {
                // "message" wins over "error". A JSON null or blank value falls through to the
                // default text.
                json.has("message") -> if (json.isNull("message")) "" else json.optString("message").trim()
                json.has("error") -> if (json.isNull("error")) "" else json.optString("error").trim()
                else -> ""
            }.ifBlank { "Unexpected server error." }
            val retryAfterSeconds = when {
                // optInt returns -1 for a value that is not numeric, which the 429 checks treat as
                // no wait time.
                json.has("retryAfter") && !json.isNull("retryAfter") -> json.optInt("retryAfter", -1)
                else -> -1
            }
            val code = when {
                json.has("code") -> json.optString("code").trim()
                else -> ""
            }
            val subscription = json.optJSONObject("subscription")
            val status = subscription
                ?.optString("status")
                ?.trim()
                ?.ifBlank { null }
            val expiresAt = subscription
                ?.optString("expiresAt")
                ?.trim()
                ?.ifBlank { null }

            SearchServerError(
                message = message,
                retryAfterSeconds = retryAfterSeconds,
                code = code,
                subscriptionStatus = status,
                subscriptionExpiresAt = expiresAt
            )
        }.getOrElse {
            SearchServerError(
                message = rawBody.ifBlank { "Unexpected server error." },
                retryAfterSeconds = -1,
                code = "",
                subscriptionStatus = null,
                subscriptionExpiresAt = null
            )
        }
    }

    /**
     * Resets everything, filters included, except the stored recent searches. Only the offer load
     * is cancelled, not a pending suggestion fetch.
     */
    fun clearMessages() {
        currentJob?.cancel()
        selectedSuggestionReference = null
        _uiState.value = SearchUiState(
            recentSearches = recentSearchRepository.getRequestsRecentSearches()
        )
        currentQuery = ""
    }

    fun dismissError() {
        clearError()
    }

    /**
     * Restores the default filters without reloading. A refresh is still needed to apply them.
     */
    fun resetFilters() {
        _uiState.value = _uiState.value.copy(
            countryRegionFilter = "",
            itemsPerPage = 24
        )
    }

    /**
     * Requires loaded offers as well as a cursor, so an empty first page never offers paging.
     */
    fun isPaginationAvailable(): Boolean {
        return _uiState.value.hasMore &&
            !_uiState.value.nextCursor.isNullOrBlank() &&
            _uiState.value.offers.isNotEmpty()
    }

    /**
     * Each image field of each offer becomes a full URL, or null when it is blank.
     */
    private suspend fun normalizeOffers(offers: List<SearchOffer>): List<SearchOffer> {
        if (offers.isEmpty()) return offers
        return offers.map { offer ->
            offer.copy(
                imageUrl = buildImageUrl(offer.imageUrl),
                catalogMatchImage = buildImageUrl(offer.catalogMatchImage),
                catalogMatchImageThumb = buildImageUrl(offer.catalogMatchImageThumb),
                catalogMatchImageFull = buildImageUrl(offer.catalogMatchImageFull)
            )
        }
    }

    /**
     * "uploads/a.jpg" and "/uploads/a.jpg" both become BASE_URL plus "/uploads/a.jpg". Any value
     * that starts with "http", in any case, is returned as is.
     */
    private fun buildImageUrl(imageUrl: String?): String? {
        val value = imageUrl?.takeIf { it.isNotBlank() }?.trim() ?: return null
        if (value.startsWith("http", ignoreCase = true)) return value
        val normalizedPath = if (value.startsWith("/")) "" else "/"
        return "${com.rentador.android.data.network.ApiConfig.BASE_URL}$normalizedPath$value"
    }

    /**
     * Returns null for references with fewer than three normalized characters, so such entries
     * never reach the list.
     */
    private fun mapSuggestion(
        suggestion: SaleOfferSuggestion,
        normalizedQuery: String
    ): OfferReferenceSuggestion? {
        val modelReference = suggestion.reference.trim()
        if (modelReference.isBlank()) return null

        val normalizedReference = normalizeReferenceToken(modelReference)
        if (normalizedReference.length < MIN_SUGGESTION_QUERY_LENGTH) return null

        val displayReference = modelReference
            .uppercase(Locale.ROOT)
        if (displayReference.isBlank()) return null

        val displayReferenceNormalized = normalizeReferenceToken(displayReference)
        // Only the first letter of the dial color is title-cased, so "black" becomes "Black". With
        // reference "126610ln" and no title, the title becomes "126610LN Black".
        val dialColor = suggestion.dialColor
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { value ->
                value.replaceFirstChar { char ->
                    if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
                }
            }

        val title = suggestion.title
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: if (!dialColor.isNullOrBlank()) {
                "${displayReference.uppercase(Locale.getDefault())} $dialColor"
            } else {
                displayReference.uppercase(Locale.getDefault())
            }

        // Brand and collection are joined with " · ". The subtitle is null when both are missing
        // or blank.
        val subtitle = listOfNotNull(
            suggestion.brand?.takeIf { it.isNotBlank() },
            suggestion.collection?.takeIf { it.isNotBlank() }
        ).joinToString(" · ")
            .takeIf { it.isNotBlank() }

        // Scores run from 60 to 125. For the query "1166", reference "116610LN" starts with it and
        // scores 100, or 105 when it has an image.
        val score = when {
            normalizedReference == normalizedQuery -> 120
            normalizedReference.startsWith(normalizedQuery) -> 100
            displayReferenceNormalized.startsWith(normalizedQuery) -> 90
            normalizedReference.contains(normalizedQuery) -> 70
            else -> 60
        } + if (suggestion.image.isNullOrBlank()) 0 else 5

        // The key pairs the normalized reference with the lowercased dial color, for example
        // "116610LN_black". Entries that differ only in the case of the dial color collapse into
        // one during deduplication.
        val suggestionKey = normalizedReference + "_" + (suggestion.dialColor
            ?.lowercase(Locale.getDefault())
            .orEmpty()
        )
        // Only the main image is used here, with no fallback to thumb or full as in
        // fetchReferenceSuggestions.
        val imageUrl = buildImageUrl(suggestion.image)

        return OfferReferenceSuggestion(
            key = suggestionKey,
            title = title,
            subtitle = subtitle,
            imageUrl = imageUrl,
            modelReference = displayReference,
            score = score
        )
    }

    /**
     * Keeps only ASCII letters and digits after uppercasing, so "126610-ln" becomes "126610LN".
     * Accented letters are dropped.
     */
    private fun normalizeReferenceToken(value: String): String {
        return value
            .uppercase(Locale.ROOT)
            .replace(Regex("[^A-Z0-9]"), "")
    }

    private fun normalizeCountryRegion(region: String): String {
        val normalized = region.trim().lowercase()
        return if (normalized in ALLOWED_COUNTRY_REGIONS) normalized else ""
    }

    /**
     * SUGGESTIONS_LIMIT caps both the server request and the deduplicated list. 24 items per page
     * is the default that resetFilters restores.
     */
    companion object {
        private const val TAG = "SearchViewModel"
        private const val SUGGESTIONS_LIMIT = 8
        private const val SUGGESTIONS_DEBOUNCE_MS = 180L
        private const val MIN_RECENT_SEARCH_LENGTH = 2
        private const val MIN_SUGGESTION_QUERY_LENGTH = 3
        private val ALLOWED_COUNTRY_REGIONS = setOf("uae", "eu", "asia", "usa")
    }
}

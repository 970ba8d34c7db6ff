/*
 * Drives a searchable, filterable, cursor-paged list of sale offers and publishes everything the
 * screen needs through one StateFlow of OffersUiState. Typing into the reference field updates
 * state at once, fetches debounced suggestions, and after a longer pause refreshes the offer list;
 * picking a suggestion switches the query to an exact reference, while picking a recent search
 * uses free-text search. Each offer load carries a request key and a generation number, so
 * duplicate requests are skipped and responses that are superseded or cross a session change are
 * discarded. Failures become user messages, a subscription block or a session sign-out, and
 * service interruptions leave a retry that onServiceRecovered replays.
 */
package com.rentador.android.ui.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SaleOfferSuggestion
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.MarkSaleOfferMismatchRequest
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
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * All mutable fields below are plain vars that are read and written from methods and from
 * viewModelScope coroutines. viewModelScope runs on the main dispatcher, so they stay on one
 * thread.
 */
@HiltViewModel
class OffersViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository,
    private val recentSearchRepository: RecentSearchRepository,
) : ViewModel() {
    /**
     * Captures the session at construction time. Later comparisons against the live value drop
     * offer results that arrive after an account switch, and they stop a stale 401 from signing
     * out a newer session.
     */
    private val accountSessionIdentity: Long = authRepository.sessionIdentity.value

    private val _uiState = MutableStateFlow(OffersUiState())
    val uiState: StateFlow<OffersUiState> = _uiState.asStateFlow()

    /**
     * Tracks text field focus. It gates whether recent searches are shown and whether arriving
     * suggestion results are applied at all.
     */
    private var referenceInputFocused = false
    /**
     * Trimmed copy of the typed text. Debounced jobs compare their captured value against it to
     * detect that the user kept typing.
     */
    private var currentReference = ""
    /**
     * When set, loadOffers sends this as the exact reference instead of a free-text search. Any
     * new keystroke clears it.
     */
    private var selectedSuggestionReference: String? = null
    private var suggestionsJob: Job? = null
    private var currentJob: Job? = null
    private var referenceRefreshJob: Job? = null
    /**
     * Retry closure for the last offer load that failed with a service interruption. It is
     * consumed once by onServiceRecovered.
     */
    private var interruptedRead: (() -> Unit)? = null
    /**
     * Key of the offer request in flight. It lets an identical request be skipped instead of
     * restarted.
     */
    private var activeOffersRequestKey: OffersRequestKey? = null
    /**
     * Incremented on every new load or invalidation. A coroutine holding an older value knows it
     * is superseded and must not touch loading flags or errors.
     */
    private var activeOffersRequestGeneration = 0L

    init {
        // Seeds recent searches so they can appear as soon as the field is focused, before any
        // typing.
        _uiState.value = _uiState.value.copy(recentSearches = recentSearchRepository.getOffersRecentSearches())
    }

    /**
     * Clears the error, then takes the retry and nulls it before invoking it, so a retry that
     * fails again can store a fresh closure.
     */
    fun onServiceRecovered() {
        clearError()
        val operation = interruptedRead
        interruptedRead = null
        operation?.invoke()
    }

    fun loadInitial() {
        // Keeps an already loaded list instead of reloading, for example when the screen is shown
        // again.
        if (_uiState.value.offers.isNotEmpty()) return
        refresh()
    }

    fun refresh() {
        // Cancels any pending debounced refresh so that it cannot fire a second, redundant load
        // after this one.
        referenceRefreshJob?.cancel()
        referenceRefreshJob = null
        loadOffers(cursor = null, append = false)
    }

    fun loadMore() {
        val state = _uiState.value
        // Paging needs a non-blank cursor and no load in progress, which also stops a second
        // scroll event from duplicating a page request.
        if (state.isLoading || state.isLoadingMore || !state.hasMore || state.nextCursor.isNullOrBlank()) return
        loadOffers(cursor = state.nextCursor, append = true)
    }

    fun onReferenceChange(query: String) {
        // Stores the trimmed text for queries, while state.reference below keeps the raw text so
        // the field shows exactly what was typed.
        currentReference = query.trim()
        selectedSuggestionReference = null
        suggestionsJob?.cancel()
        referenceRefreshJob?.cancel()
        referenceRefreshJob = null
        // Any in-flight offer load belongs to the old text, so it is cancelled and its loading and
        // paging flags are reset.
        invalidateActiveOffersRequest()

        val recentSearches = recentSearchRepository.getOffersRecentSearches()
        // Empty input shows recent searches (only while focused and non-empty) instead of
        // suggestions, and schedules no refresh.
        if (currentReference.isBlank()) {
            _uiState.value = _uiState.value.copy(
                reference = query,
                referenceSuggestions = emptyList(),
                suggestionsVisible = false,
                recentSearches = recentSearches,
                recentSearchesVisible = referenceInputFocused && recentSearches.isNotEmpty(),
            )
            return
        }

        // suggestionsVisible turns true before any results arrive. loadSuggestions later fills the
        // list or hides it again.
        _uiState.value = _uiState.value.copy(
            reference = query,
            referenceSuggestions = emptyList(),
            suggestionsVisible = query.isNotBlank(),
            recentSearches = recentSearches,
            recentSearchesVisible = false,
        )
        loadSuggestions(queryRaw = currentReference)
        val scheduledReference = currentReference
        // Debounce: only refresh if the reference is unchanged after the delay.
        referenceRefreshJob = viewModelScope.launch {
            delay(REFERENCE_SEARCH_DEBOUNCE_MS)
            if (currentReference != scheduledReference) return@launch
            // Cleared before calling refresh() so that refresh does not cancel the very coroutine
            // that is calling it.
            referenceRefreshJob = null
            refresh()
        }
    }

    fun onReferenceFocusChanged(isFocused: Boolean) {
        referenceInputFocused = isFocused
        // Losing focus hides both suggestions and recent searches and cancels pending suggestion
        // work.
        if (!isFocused) {
            hideSuggestions()
            return
        }
        val state = _uiState.value
        val recentSearches = recentSearchRepository.getOffersRecentSearches()
        // Recent searches appear only with focus, an empty field, no suggestion list and at least
        // one saved entry.
        _uiState.value = state.copy(
            recentSearches = recentSearches,
            recentSearchesVisible = isFocused &&
                state.reference.trim().isBlank() &&
                state.referenceSuggestions.isEmpty() &&
                recentSearches.isNotEmpty(),
        )
        // Regaining focus with text present asks for suggestions again, because results are
        // dropped while the field is unfocused.
        if (currentReference.isNotBlank()) {
            loadSuggestions(queryRaw = currentReference)
        }
    }

    /**
     * A recent search runs as free-text search, since selectedSuggestionReference is nulled, and
     * it reloads immediately without the debounce.
     */
    fun selectRecentSearch(query: String) {
        val selected = query.trim()
        if (selected.isBlank()) return
        suggestionsJob?.cancel()
        suggestionsJob = null
        currentReference = selected
        selectedSuggestionReference = null
        _uiState.value = _uiState.value.copy(
            reference = selected,
            referenceSuggestions = emptyList(),
            suggestionsVisible = false,
            recentSearchesVisible = false,
        )
        refresh()
    }

    fun clearRecentSearches() {
        // Wipes persisted recents and hides the list right away instead of re-reading the
        // repository.
        recentSearchRepository.clearOffersRecentSearches()
        _uiState.value = _uiState.value.copy(recentSearches = emptyList(), recentSearchesVisible = false)
    }

    fun removeRecentSearch(query: String) {
        // After removal the visibility rule is re-evaluated against the shortened list, so
        // removing the last entry hides the dropdown.
        recentSearchRepository.removeOffersRecentSearch(query)
        val state = _uiState.value
        val recentSearches = recentSearchRepository.getOffersRecentSearches()
        _uiState.value = state.copy(
            recentSearches = recentSearches,
            recentSearchesVisible = referenceInputFocused &&
                state.reference.trim().isBlank() &&
                state.referenceSuggestions.isEmpty() &&
                recentSearches.isNotEmpty(),
        )
    }

    /**
     * Switches to an exact-reference query. A blank reference becomes null here, so loadOffers
     * falls back to free-text search.
     */
    fun selectSuggestion(suggestion: OfferReferenceSuggestion) {
        val modelReference = suggestion.modelReference.trim()
        suggestionsJob?.cancel()
        suggestionsJob = null
        currentReference = modelReference
        selectedSuggestionReference = modelReference.ifBlank { null }
        if (modelReference.isNotBlank()) {
            // Only non-blank references are saved to recents. The list is then re-read so the new
            // entry shows.
            recentSearchRepository.saveOffersRecentSearch(modelReference)
        }
        _uiState.value = _uiState.value.copy(
            reference = modelReference,
            referenceSuggestions = emptyList(),
            suggestionsVisible = false,
            recentSearches = recentSearchRepository.getOffersRecentSearches(),
            recentSearchesVisible = false,
        )
        refresh()
    }

    /**
     * Cancels suggestion work so late results cannot make the list reappear after it was hidden.
     */
    fun hideSuggestions() {
        suggestionsJob?.cancel()
        suggestionsJob = null
        val state = _uiState.value
        _uiState.value = state.copy(
            suggestionsVisible = false,
            recentSearchesVisible = false,
        )
    }

    fun updateCondition(condition: String?) {
        // Blank strings become null so the filter is omitted from the request rather than sent
        // empty.
        _uiState.value = _uiState.value.copy(condition = condition?.takeIf { it.isNotBlank() })
    }

    fun updateCurrency(currency: String?) {
        _uiState.value = _uiState.value.copy(currency = currency?.takeIf { it.isNotBlank() })
    }

    fun updateMonth(month: Int?) {
        // Out-of-range values are dropped: 13 or 0 becomes null and means no month filter.
        _uiState.value = _uiState.value.copy(month = month.takeIf { it in 1..12 })
    }

    fun updateYear(year: String?) {
        // See normalizeYearFilter for the accepted form.
        _uiState.value = _uiState.value.copy(year = normalizeYearFilter(year))
    }

    /**
     * The update methods from here only change state. Nothing reloads until applyFilters or
     * another refresh runs.
     */
    fun updatePriceRange(minPrice: Double?, maxPrice: Double?) {
        _uiState.value = _uiState.value.copy(minPrice = minPrice, maxPrice = maxPrice)
    }

    fun updateSort(sort: String?) {
        _uiState.value = _uiState.value.copy(sort = sort)
    }

    fun updateItemsPerPage(items: Int) {
        // Returns early when the value is unchanged, so no new state is emitted.
        if (_uiState.value.itemsPerPage == items) return
        _uiState.value = _uiState.value.copy(itemsPerPage = items)
    }

    fun clearFilters() {
        // Resets every filter and restores the page size of 24. The list itself is not reloaded
        // here.
        _uiState.value = _uiState.value.copy(
            condition = null,
            currency = null,
            month = null,
            year = null,
            minPrice = null,
            maxPrice = null,
            sort = null,
            itemsPerPage = 24,
        )
    }

    fun applyFilters() {
        // Filters are read from state when loadOffers builds its request, so a plain refresh picks
        // them up.
        refresh()
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun clearNotice() {
        _uiState.value = _uiState.value.copy(mismatchNotice = null)
    }

    fun toggleFilters(visible: Boolean) {
        _uiState.value = _uiState.value.copy(showFilters = visible)
    }

    /**
     * Reports an offer as a mismatch. Per-offer pending and marked sets keep a repeat tap from
     * sending a second request while one is running or after it succeeded.
     */
    fun markMismatch(offer: SaleOffer) {
        val offerId = offer.id.trim()
        // A blank id cannot be sent, so only a notice is shown.
        if (offerId.isBlank()) {
            _uiState.value = _uiState.value.copy(mismatchNotice = "Offer id is missing")
            return
        }

        val currentState = _uiState.value
        if (offerId in currentState.mismatchMarkedOfferIds || offerId in currentState.mismatchPendingOfferIds) {
            return
        }

        viewModelScope.launch {
            try {
                // Marks the offer pending so the UI can show progress and the guard above rejects
                // repeats.
                _uiState.value = _uiState.value.copy(
                    mismatchPendingOfferIds = _uiState.value.mismatchPendingOfferIds + offerId,
                )
                val response = apiService.markSaleOfferMismatch(
                    offerId = offerId,
                    request = MarkSaleOfferMismatchRequest(source = "android"),
                )

                // A server message takes priority over the local notice. alreadyReported only
                // changes the fallback wording.
                if (response.success) {
                    val notice = if (response.data?.alreadyReported == true) {
                        "Mismatch already marked"
                    } else {
                        "Mismatch marked"
                    }
                    // On success the id moves from pending to marked, so later taps for this offer
                    // are ignored for the life of this ViewModel.
                    _uiState.value = _uiState.value.copy(
                        mismatchMarkedOfferIds = _uiState.value.mismatchMarkedOfferIds + offerId,
                        mismatchPendingOfferIds = _uiState.value.mismatchPendingOfferIds - offerId,
                        mismatchNotice = response.message ?: notice,
                    )
                } else {
                    // On a reported failure the id leaves pending, so the user can try again.
                    _uiState.value = _uiState.value.copy(
                        mismatchPendingOfferIds = _uiState.value.mismatchPendingOfferIds - offerId,
                        mismatchNotice = response.message ?: "Failed to mark mismatch",
                    )
                }
            } catch (throwable: Throwable) {
                // A 401 lets the auth repository react, provided the session has not changed. A
                // notice is still shown below.
                if (throwable is HttpException && throwable.code() == 401) {
                    handleUnauthorized()
                }
                val message = when (throwable) {
                    is HttpException -> {
                        val raw = throwable.response()?.errorBody()?.string()
                        val parsed = parseServerError(raw)
                        // Rate-limit wait times are rounded up to whole minutes: retryAfter 90
                        // gives ceil(1.5) = 2, so the notice says about 2 min.
                        if (throwable.code() == 429 && parsed.retryAfterSeconds > 0) {
                            val minutes = ceil(parsed.retryAfterSeconds / 60.0).toInt()
                            "${parsed.message} Try again in about $minutes min."
                        } else {
                            parsed.message
                        }
                    }

                    is IOException -> "Network issue. Please check your connection."
                    else -> throwable.message ?: "Failed to mark mismatch"
                }
                // Every failure path clears the pending id, so the offer can be reported again.
                _uiState.value = _uiState.value.copy(
                    mismatchPendingOfferIds = _uiState.value.mismatchPendingOfferIds - offerId,
                    mismatchNotice = message,
                )
            }
        }
    }

    /**
     * Loads one page of offers. Non-append loads replace the list, and append loads add to it
     * using a cursor. Filters come from the state snapshot taken here, so later filter edits do
     * not change a request already sent.
     */
    private fun loadOffers(
        cursor: String?,
        append: Boolean,
    ) {
        val state = _uiState.value
        // An exact reference and a free-text search are mutually exclusive. A selected suggestion
        // wins, and only without one is the typed text used as search.
        val exactReference = selectedSuggestionReference
            ?.trim()
            ?.takeIf(String::isNotBlank)
        val searchQuery = if (exactReference == null) {
            currentReference.takeIf(String::isNotBlank)
        } else {
            null
        }
        val requestKey = OffersRequestKey(
            exactReference = exactReference,
            searchQuery = searchQuery,
            condition = state.condition,
            currency = state.currency,
            month = state.month,
            year = state.year,
            minPrice = state.minPrice,
            maxPrice = state.maxPrice,
            sort = state.sort,
            limit = state.itemsPerPage,
            cursor = cursor,
            merge = append,
        )
        // Skip if an identical request is already in flight.
        if (currentJob?.isActive == true && activeOffersRequestKey == requestKey) {
            return
        }
        // The older job is cancelled and the generation bumped before launching. The old
        // coroutine's later checks then see it is stale.
        currentJob?.cancel()
        activeOffersRequestGeneration += 1L
        val requestGeneration = activeOffersRequestGeneration
        // A retry stored for an older request no longer applies once a new one starts.
        interruptedRead = null
        activeOffersRequestKey = requestKey
        currentJob = viewModelScope.launch {
            try {
                // Append shows the footer spinner and a full load shows the main spinner, so the
                // UI can tell the two apart. Both clear the previous error.
                if (append) {
                    _uiState.value = _uiState.value.copy(isLoadingMore = true, errorMessage = null)
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
                }

                val response = apiService.getSaleOffers(
                    reference = exactReference,
                    search = searchQuery,
                    condition = state.condition,
                    currency = state.currency,
                    month = state.month,
                    year = state.year,
                    minPrice = state.minPrice,
                    maxPrice = state.maxPrice,
                    sort = state.sort,
                    limit = state.itemsPerPage,
                    cursor = cursor,
                )
                // Throws if this job was cancelled during the network call. The catch block then
                // passes the CancellationException to handleError, which ignores it.
                currentCoroutineContext().ensureActive()
                // Drop results if the signed-in session changed meanwhile.
                if (accountSessionIdentity != authRepository.sessionIdentity.value) {
                    // The loading flags are reset only if no newer request now owns them.
                    if (activeOffersRequestGeneration == requestGeneration) {
                        _uiState.value = _uiState.value.copy(isLoading = false, isLoadingMore = false)
                    }
                    return@launch
                }
                val normalizedData = normalizeOffers(response.data)
                // A newer request has superseded this one.
                if (activeOffersRequestGeneration != requestGeneration) return@launch

                // Appended pages skip ids already shown: with existing ids {a, b} and a page [b,
                // c], only c is added. seen.add also drops repeats within the page.
                val mergedOffers = if (append) {
                    val seen = _uiState.value.offers.mapTo(mutableSetOf()) { it.id }
                    _uiState.value.offers + normalizedData.filter { seen.add(it.id) }
                } else {
                    normalizedData
                }

                // Only a first-page, non-append load saves its query to recents, and only when the
                // query has at least MIN_RECENT_SEARCH_LENGTH characters. For example "ab" is
                // saved but "a" is not.
                if (!append) {
                    val historyQuery = exactReference ?: searchQuery.orEmpty()
                    if (cursor.isNullOrBlank() && historyQuery.trim().length >= MIN_RECENT_SEARCH_LENGTH) {
                        recentSearchRepository.saveOffersRecentSearch(historyQuery)
                    }
                }
                val normalizedNextCursor = response.nextCursor?.trim()?.takeIf(String::isNotBlank)
                // Paging continues only if the server says more exist and returns a new cursor. A
                // repeated cursor ends paging so loadMore cannot re-request the same page forever.
                val pageHasMore = response.hasMore && normalizedNextCursor != null && normalizedNextCursor != cursor
                val latestState = _uiState.value
                // If the field was cleared while loading, suggestions are wiped and recent
                // searches may show instead.
                val referenceEmpty = currentReference.isBlank()
                val recentSearches = recentSearchRepository.getOffersRecentSearches()
                // A successful response also clears any earlier subscription block, so the screen
                // leaves the blocked state once access returns.
                _uiState.value = _uiState.value.copy(
                    offers = mergedOffers,
                    isLoading = false,
                    isLoadingMore = false,
                    errorMessage = if (response.success) null else "Failed to load offers",
                    referenceSuggestions = if (referenceEmpty) emptyList() else latestState.referenceSuggestions,
                    suggestionsVisible = if (referenceEmpty) false else latestState.suggestionsVisible,
                    recentSearches = recentSearches,
                    recentSearchesVisible = referenceEmpty &&
                        referenceInputFocused &&
                        !latestState.suggestionsVisible &&
                        recentSearches.isNotEmpty(),
                    hasMore = pageHasMore,
                    nextCursor = if (pageHasMore) normalizedNextCursor else null,
                    subscriptionBlocked = false,
                    subscriptionBlockMessage = null,
                    subscriptionStatus = null,
                    subscriptionExpiresAt = null,
                )
            } catch (throwable: Throwable) {
                // Only the current request stores a retry for a service interruption, and it
                // reuses the same cursor and append mode.
                if (activeOffersRequestGeneration == requestGeneration && throwable.isServiceInterruption()) {
                    interruptedRead = { loadOffers(cursor, append) }
                }
                handleError(throwable, requestGeneration)
            } finally {
                // A newer request may already own activeOffersRequestKey, so only the current
                // generation clears it.
                if (activeOffersRequestGeneration == requestGeneration) {
                    activeOffersRequestKey = null
                }
            }
        }
    }

    /**
     * Bumping the generation makes every running load's later checks fail, so none of them writes
     * offers, flags or errors. Paging is also disabled until a fresh first page arrives.
     */
    private fun invalidateActiveOffersRequest() {
        activeOffersRequestGeneration += 1L
        currentJob?.cancel()
        currentJob = null
        activeOffersRequestKey = null
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            isLoadingMore = false,
            hasMore = false,
            nextCursor = null,
        )
    }

    /**
     * Fetches reference suggestions after a short debounce, scores them against the query, removes
     * duplicates and publishes at most SUGGESTIONS_LIMIT results.
     */
    private fun loadSuggestions(queryRaw: String) {
        val normalizedQuery = normalizeReferenceToken(queryRaw)
        // Too short after normalization clears the list: "1-2" normalizes to "12", which has
        // length 2, below the minimum of 3.
        if (normalizedQuery.length < MIN_SUGGESTION_QUERY_LENGTH) {
            _uiState.value = _uiState.value.copy(referenceSuggestions = emptyList(), suggestionsVisible = false)
            return
        }

        suggestionsJob?.cancel()
        suggestionsJob = viewModelScope.launch {
            try {
                delay(SUGGESTIONS_DEBOUNCE_MS)
                // Typing during the debounce makes this request stale, so it ends without a
                // network call.
                if (queryRaw != currentReference) return@launch

                val response = apiService.getSaleOfferSuggestions(query = queryRaw, limit = SUGGESTIONS_LIMIT)
                currentCoroutineContext().ensureActive()
                // Results that arrive after focus was lost are dropped, so the dropdown does not
                // reopen over a blurred field.
                if (!referenceInputFocused) return@launch
                val mapped = if (response.success) {
                    response.data.mapNotNull { item -> mapSuggestion(item, normalizedQuery) }
                } else {
                    emptyList()
                }.sortedByDescending(OfferReferenceSuggestion::score)

                // Keeps the first, which is the highest-scoring, suggestion per key, and stops
                // once SUGGESTIONS_LIMIT unique entries are collected.
                val deduped = LinkedHashMap<String, OfferReferenceSuggestion>()
                for (item in mapped) {
                    if (!deduped.containsKey(item.key)) {
                        deduped[item.key] = item
                    }
                    if (deduped.size >= SUGGESTIONS_LIMIT) {
                        break
                    }
                }

                // Checked again because the text may have changed during the network call.
                if (queryRaw != currentReference) return@launch
                val normalizedSuggestions = deduped.values.toList()
                _uiState.value = _uiState.value.copy(
                    referenceSuggestions = normalizedSuggestions,
                    suggestionsVisible = normalizedSuggestions.isNotEmpty(),
                    recentSearchesVisible = false,
                )
                // Returns here so that the fallback clearing below runs only after a failure.
                return@launch
            } catch (cancelled: CancellationException) {
                // Cancellation comes from a newer keystroke or from hiding the list, so state is
                // left to the code that cancelled.
                return@launch
            } catch (throwable: Throwable) {
                // A 401 goes to the auth repository, and other failures are only logged. In both
                // cases execution then falls through to the clearing below.
                if (throwable is HttpException && throwable.code() == 401) {
                    handleUnauthorized()
                } else {
                    Log.w(TAG, "Failed to load suggestions", throwable)
                }
            }

            // After a failure for the current text, the suggestion list is hidden and recent
            // searches may show instead if the field is empty.
            if (queryRaw == currentReference) {
                val latestState = _uiState.value
                _uiState.value = latestState.copy(
                    referenceSuggestions = emptyList(),
                    suggestionsVisible = false,
                    recentSearchesVisible = referenceInputFocused &&
                        latestState.reference.trim().isBlank() &&
                        latestState.recentSearches.isNotEmpty(),
                )
            }
        }
    }

    private suspend fun handleUnauthorized() {
        // A 401 from a request made under an earlier session must not sign out the current one.
        if (accountSessionIdentity != authRepository.sessionIdentity.value) return
        authRepository.handleUnauthorized()
    }

    /**
     * Turns a failed offer load into UI state. Cancellations and superseded generations are
     * ignored, an inactive subscription sets the blocked fields, and every other failure sets an
     * error message while clearing any block.
     */
    private suspend fun handleError(throwable: Throwable, generation: Long) {
        if (throwable is CancellationException) return
        if (activeOffersRequestGeneration != generation) return
        Log.w(TAG, "Failed to load offers", throwable)
        val message = when (throwable) {
            is HttpException -> {
                if (throwable.code() == 401) {
                    handleUnauthorized()
                    "Session expired. Please sign in again."
                } else {
                    val raw = throwable.response()?.errorBody()?.string()
                    val parsed = parseServerError(raw)
                    // A 403 whose server code is SUBSCRIPTION_INACTIVE shows the subscription
                    // block instead of an error, then returns so the generic error update below is
                    // skipped.
                    if (throwable.code() == 403 && parsed.code == "SUBSCRIPTION_INACTIVE") {
                        if (activeOffersRequestGeneration == generation) {
                            _uiState.value = _uiState.value.copy(
                                isLoading = false,
                                isLoadingMore = false,
                                errorMessage = null,
                                subscriptionBlocked = true,
                                subscriptionBlockMessage = parsed.message,
                                subscriptionStatus = parsed.subscriptionStatus,
                                subscriptionExpiresAt = parsed.subscriptionExpiresAt,
                            )
                        }
                        return
                    }
                    // Same rounding as in markMismatch: retryAfter 61 becomes 2 minutes.
                    if (throwable.code() == 429 && parsed.retryAfterSeconds > 0) {
                        val minutes = ceil(parsed.retryAfterSeconds / 60.0).toInt()
                        "${parsed.message} Try again in about $minutes min."
                    } else {
                        parsed.message
                    }
                }
            }

            is IOException -> "Network issue. Please check your connection."
            is JsonParseException -> "Could not read server response. Please try again."
            else -> throwable.message ?: "Unexpected error."
        }
        // Checked again because handleUnauthorized can suspend, and a newer request may have
        // started in the meantime.
        if (activeOffersRequestGeneration == generation) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isLoadingMore = false,
                errorMessage = message,
                subscriptionBlocked = false,
                subscriptionBlockMessage = null,
                subscriptionStatus = null,
                subscriptionExpiresAt = null,
            )
        }
    }

    /**
     * Reads a JSON error body. The message comes from "message", or else "error", falling back to
     * a generic text when blank. retryAfter is -1 when missing, and the subscription status and
     * expiry are read when present. For example {"error":"Busy","retryAfter":120} gives message
     * Busy and 120 seconds.
     */
    private fun parseServerError(rawBody: String?): OffersServerError {
        if (rawBody.isNullOrBlank()) {
            return OffersServerError(message = "Unexpected server error.", retryAfterSeconds = -1, code = "")
        }
        return try {
            val json = JSONObject(rawBody)
            val message = when {
                json.has("message") -> if (json.isNull("message")) "" else json.optString("message").trim()
                json.has("error") -> if (json.isNull("error")) "" else json.optString("error").trim()
                else -> ""
            }.ifBlank { "Unexpected server error." }
            val retryAfter = if (json.has("retryAfter") && !json.isNull("retryAfter")) {
                json.optInt("retryAfter", -1)
            } else {
                -1
            }
            val code = if (json.has("code")) {
                json.optString("code").trim()
            } else {
                ""
            }
            val subscription = json.optJSONObject("subscription")
            OffersServerError(
                message = message,
                retryAfterSeconds = retryAfter,
                code = code,
                subscriptionStatus = subscription?.optString("status")?.trim()?.takeIf(String::isNotBlank),
                subscriptionExpiresAt = subscription?.optString("expiresAt")?.trim()?.takeIf(String::isNotBlank),
            )
        } catch (_: Exception) {
            // A body that is not JSON is shown as the message itself.
            OffersServerError(message = rawBody.ifBlank { "Unexpected server error." }, retryAfterSeconds = -1, code = "")
        }
    }

    /**
     * Public paging check. Unlike the loadMore guard, it also requires a non-empty list.
     */
    fun hasMore(): Boolean = _uiState.value.hasMore && !_uiState.value.nextCursor.isNullOrBlank() && _uiState.value.offers.isNotEmpty()

    private suspend fun normalizeOffers(data: List<SaleOffer>): List<SaleOffer> {
        if (data.isEmpty()) return data
        // Only the catalog image URL is rewritten. All other offer fields pass through unchanged.
        return data.map { offer -> offer.copy(catalogMatchImage = normalizeImageUrl(offer.catalogMatchImage)) }
    }

    /**
     * Converts one server suggestion into a ranked UI item. It returns null for references that
     * are blank or shorter than the minimum after normalization.
     */
    private fun mapSuggestion(
        suggestion: SaleOfferSuggestion,
        normalizedQuery: String,
    ): OfferReferenceSuggestion? {
        val reference = suggestion.reference.trim()
        if (reference.isBlank()) return null
        val normalizedReference = normalizeReferenceToken(reference)
        if (normalizedReference.length < MIN_SUGGESTION_QUERY_LENGTH) return null

        val modelReference = reference.uppercase(Locale.ROOT)
        if (modelReference.isBlank()) return null
        val compactModelReference = normalizeReferenceToken(modelReference)

        val dialColor = suggestion.dialColor
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString() }

        // Title fallback order: server title, then the uppercase reference plus the capitalized
        // dial color, then the reference alone.
        val title = suggestion.title?.trim()?.takeIf { it.isNotBlank() }
            ?: dialColor?.takeIf { it.isNotBlank() }?.let { "$modelReference $it" }
            ?: modelReference

        // Brand and collection are joined with a middle dot. When neither exists the subtitle is
        // null rather than empty.
        val subtitle = listOfNotNull(
            suggestion.brand?.takeIf(String::isNotBlank),
            suggestion.collection?.takeIf(String::isNotBlank),
        ).joinToString(" · ").ifBlank { null }

        // Closer matches rank higher. For query "5711", reference "5711/1A" normalizes to
        // "57111A", which starts with the query and scores 100, or 105 when the suggestion has an
        // image.
        val score = when {
            normalizedReference == normalizedQuery -> 120
            normalizedReference.startsWith(normalizedQuery) -> 100
            compactModelReference.startsWith(normalizedQuery) -> 90
            normalizedReference.contains(normalizedQuery) -> 70
            else -> 60
        } + (if (!suggestion.image.isNullOrBlank()) 5 else 0)

        // The key combines the normalized reference and the lowercased dial color, so color
        // variants of one reference stay separate while exact repeats merge.
        return OfferReferenceSuggestion(
            key = "${normalizedReference}_${suggestion.dialColor.orEmpty().lowercase(Locale.getDefault())}",
            title = title,
            subtitle = subtitle,
            imageUrl = normalizeImageUrl(suggestion.image),
            modelReference = modelReference,
            score = score,
        )
    }

    /**
     * Absolute URLs are kept as they are. Relative paths are joined to the API base URL with
     * exactly one slash, so "img/a.jpg" and "/img/a.jpg" give the same result.
     */
    private fun normalizeImageUrl(rawImage: String?): String? {
        val value = rawImage?.trim().orEmpty()
        if (value.isBlank()) return null
        if (value.startsWith("http", ignoreCase = true)) return value
        return "${com.rentador.android.data.network.ApiConfig.BASE_URL}${if (value.startsWith("/")) "" else "/"}$value"
    }

    private fun deriveModelReference(reference: String): String {
        val normalizedFull = normalizeReferenceToken(reference)
        val withSeparators = reference.uppercase(Locale.ROOT).split(Regex("[\\s./-]+")).firstOrNull()?.let(::normalizeReferenceToken)
        if (!withSeparators.isNullOrBlank() && withSeparators.length >= 4) return withSeparators

        val leadingModel = Regex("^\\d{4,6}[A-Z]{0,4}").find(normalizedFull)?.value
        if (!leadingModel.isNullOrBlank()) return leadingModel

        val anyModel = Regex("\\d{4,6}").find(normalizedFull)?.value
        if (!anyModel.isNullOrBlank()) return anyModel

        return normalizedFull
    }

    /**
     * Uppercases the value and strips everything except A-Z and 0-9, so "5711/1a-010" becomes
     * "57111A010". Matching therefore ignores case and punctuation.
     */
    private fun normalizeReferenceToken(value: String): String =
        value.uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9]"), "")

    /**
     * Keeps the first four digits and accepts them only in the range 1900..2099. For example "
     * 2023x" gives "2023", "20231" is cut to "2023", and "1899" or "99" gives null.
     */
    private fun normalizeYearFilter(value: String?): String? {
        val digits = value?.trim()?.filter(Char::isDigit)?.take(4).orEmpty()
        return if (digits.length == 4) {
            val parsed = digits.toIntOrNull()
            if (parsed != null && parsed in 1900..2099) digits else null
        } else {
            null
        }
    }

    companion object {
        /**
         * MIN_SUGGESTION_QUERY_LENGTH counts normalized characters, while MIN_RECENT_SEARCH_LENGTH
         * counts trimmed raw characters. The two debounce values are in milliseconds, and the
         * suggestion delay is the shorter one, so suggestions appear before the list reloads.
         */
        private const val MIN_SUGGESTION_QUERY_LENGTH = 3
        private const val MIN_RECENT_SEARCH_LENGTH = 2
        private const val SUGGESTIONS_LIMIT = 8
        private const val REFERENCE_SEARCH_DEBOUNCE_MS = 900L
        private const val SUGGESTIONS_DEBOUNCE_MS = 180L
        private const val TAG = "OffersViewModel"
    }
}

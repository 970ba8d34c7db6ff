/*
 * Drives a dealer profile screen that shows two paged lists, sale offers and search requests,
 * fetched by the dealer's jid or phone, and lets the user flag an offer as a catalog mismatch.
 * initialize sets the dealer scope and calls refresh, which loads the first page of the active
 * tab. loadMore continues that tab from its stored cursor. Each list has its own job, so a new
 * load cancels only the earlier load of that list. Failures go through handleError, which can
 * block the whole screen on an inactive-subscription 403. Interrupted reads are saved as closures
 * that onServiceRecovered replays, and mismatch results are dropped once a generation counter or
 * the session identity has moved on.
 */
package com.rentador.android.ui.viewmodels

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.rentador.android.R
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.MarkSaleOfferMismatchRequest
import com.rentador.android.data.network.isServiceInterruption
import com.rentador.android.data.repository.AuthRepository
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Every screen change is published by assigning a whole copied DealerProfileUiState to _uiState,
 * never by mutating it in place.
 */
class DealerProfileViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(DealerProfileUiState())
    val uiState: StateFlow<DealerProfileUiState> = _uiState.asStateFlow()

    /**
     * Trimmed identifiers with blank turned into null. A load runs only when at least one of the
     * two is non-blank.
     */
    private var dealerJid: String? = null
    private var dealerPhone: String? = null
    /**
     * Trimmed copy of the search text sent with each query. Changing it triggers no load by
     * itself; it applies to the next refresh, loadMore or tab load.
     */
    private var currentReference: String = ""
    private var offersJob: Job? = null
    private var requestsJob: Job? = null
    /**
     * Retry closures are set only when a load fails with a service interruption. They are cleared
     * when a new load of the same list starts, so a stale retry never overrides a newer request.
     */
    private var interruptedOffersRead: (() -> Unit)? = null
    private var interruptedRequestsRead: (() -> Unit)? = null

    // Bumped whenever the dealer scope changes so stale mismatch results are ignored.
    private var mismatchScopeGeneration = 0L

    /**
     * Only the active tab's retry runs, and both slots are cleared. A pending retry for the hidden
     * tab is dropped, and that tab reloads on a switch only if its list is empty.
     */
    fun onServiceRecovered() {
        clearError()
        val retry = if (_uiState.value.activeTab == DealerProfileTab.REQUESTS) {
            interruptedRequestsRead
        } else {
            interruptedOffersRead
        }
        interruptedOffersRead = null
        interruptedRequestsRead = null
        retry?.invoke()
    }

    /**
     * Identifiers are trimmed before comparison, so "abc " after "abc" counts as the same dealer.
     * The dealerName compared is the one in state, which a load may replace with the name from the
     * first item, so a different name from the caller starts over.
     */
    fun initialize(dealerName: String, dealerJid: String?, dealerPhone: String?) {
        val nextJid = dealerJid?.trim()?.takeIf { it.isNotBlank() }
        val nextPhone = dealerPhone?.trim()?.takeIf { it.isNotBlank() }
        // Skips re-initialising only when something is already shown or loading. An earlier load
        // that came back with two empty lists is fetched again.
        if (
            this.dealerJid == nextJid &&
            this.dealerPhone == nextPhone &&
            _uiState.value.dealerName == dealerName &&
            (_uiState.value.offers.isNotEmpty() || _uiState.value.requests.isNotEmpty() || _uiState.value.isLoadingOffers || _uiState.value.isLoadingMoreOffers || _uiState.value.isLoadingRequests || _uiState.value.isLoadingMoreRequests)
        ) {
            return
        }

        // Both jobs are cancelled and the generation is bumped before the scope changes. In-flight
        // mismatch calls then see a stale scope and neither write results nor touch the pending
        // set of the new dealer.
        offersJob?.cancel()
        offersJob = null
        requestsJob?.cancel()
        requestsJob = null
        mismatchScopeGeneration += 1L
        this.dealerJid = nextJid
        this.dealerPhone = nextPhone
        currentReference = ""
        // Replaces the whole state, keeping only the dealer fields. Tab, condition, reference,
        // lists, cursors and mismatch sets return to their defaults.
        _uiState.value = DealerProfileUiState(
            dealerName = dealerName,
            dealerJid = nextJid,
            dealerPhone = nextPhone
        )
        refresh()
    }

    /**
     * A tab whose list is already filled is shown as cached, even if the reference or condition
     * changed since it was loaded.
     */
    fun setActiveTab(tab: DealerProfileTab) {
        if (_uiState.value.activeTab == tab) return
        _uiState.value = _uiState.value.copy(activeTab = tab, errorMessage = null)
        if (tab == DealerProfileTab.REQUESTS && _uiState.value.requests.isEmpty()) {
            loadRequests(cursor = null, merge = false)
        } else if (tab == DealerProfileTab.OFFERS && _uiState.value.offers.isEmpty()) {
            loadOffers(cursor = null, merge = false)
        }
    }

    /**
     * The untrimmed text goes to state for display, while currentReference keeps the trimmed form
     * used in queries.
     */
    fun onReferenceChange(query: String) {
        currentReference = query.trim()
        _uiState.value = _uiState.value.copy(reference = query)
    }

    /**
     * A blank condition is stored as null, so "" and null count as the same filter and trigger no
     * reload.
     */
    fun updateCondition(condition: String?) {
        val value = condition?.takeIf { it.isNotBlank() }
        if (_uiState.value.condition == value) return
        _uiState.value = _uiState.value.copy(condition = value)
        // Only offers are reloaded because the requests query does not send the condition; they
        // reload on either tab, so the offers tab never shows results for an old condition.
        loadOffers(cursor = null, merge = false)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    fun clearNotice() {
        _uiState.value = _uiState.value.copy(infoMessage = null, noticeMessageResId = null)
    }

    /**
     * Does nothing while the subscription is blocked. An offer without an id only gets a notice
     * and sends no request.
     */
    fun markMismatch(offer: SaleOffer) {
        if (_uiState.value.subscriptionBlocked) return
        val offerId = offer.id.trim()
        if (offerId.isBlank()) {
            _uiState.value = _uiState.value.copy(
                noticeMessageResId = R.string.working_feed_mismatch_missing
            )
            return
        }

        val current = _uiState.value
        // An id that is pending or already marked is ignored, so repeated taps send at most one
        // request per offer until it fails.
        if (
            offerId in current.mismatchPendingOfferIds ||
            offerId in current.mismatchMarkedOfferIds
        ) return

        // Generation and session identity are captured before launching and compared after each
        // suspension, so a response for an old dealer or an old session is discarded.
        val generation = mismatchScopeGeneration
        val sessionIdentity = authRepository.sessionIdentity.value
        // The id is added to the pending set before the request, which closes the window for
        // duplicate taps while the call is in flight.
        _uiState.value = current.copy(
            mismatchPendingOfferIds = current.mismatchPendingOfferIds + offerId
        )

        viewModelScope.launch {
            try {
                val response = apiService.markSaleOfferMismatch(
                    offerId = offerId,
                    request = MarkSaleOfferMismatchRequest(
                        source = "android"
                    )
                )
                if (!isCurrentScope(generation, sessionIdentity)) return@launch

                val latest = _uiState.value
                // A response with success false leaves the id unmarked, so the user can try again
                // once it leaves the pending set.
                val markedIds = if (response.success) {
                    latest.mismatchMarkedOfferIds + offerId
                } else {
                    latest.mismatchMarkedOfferIds
                }
                _uiState.value = latest.copy(
                    mismatchMarkedOfferIds = markedIds,
                    infoMessage = response.message?.takeIf { it.isNotBlank() },
                    noticeMessageResId = if (response.success) {
                        R.string.working_feed_mismatch_marked
                    } else {
                        R.string.working_feed_mismatch_failed
                    }
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled call is not reported as a failure. The
                // finally block still runs.
                throw e
            } catch (throwable: Throwable) {
                if (!isCurrentScope(generation, sessionIdentity)) {
                    return@launch
                }
                // A 401 hands off to the repository's unauthorized handling and then falls through
                // to the failure notice. The notice is skipped if the session identity changed
                // meanwhile.
                if (throwable is HttpException && throwable.code() == 401) {
                    handleUnauthorized()
                }
                // An inactive subscription resets the whole screen and bumps the generation. The
                // check below and the finally block then see a stale scope and write nothing.
                if (throwable is HttpException && blockForInactiveSubscription(throwable.code(), throwable.response()?.errorBody()?.string())) {
                    return@launch
                }
                // Checked again because handleUnauthorized suspends and may change the session
                // before this point.
                if (isCurrentScope(generation, sessionIdentity)) {
                    _uiState.value = _uiState.value.copy(
                        infoMessage = null,
                        noticeMessageResId = R.string.working_feed_mismatch_failed
                    )
                }
            } finally {
                // Runs on success, failure and cancellation alike. Removing the id only while the
                // scope is current leaves a reset state untouched.
                if (isCurrentScope(generation, sessionIdentity)) {
                    _uiState.value = _uiState.value.copy(
                        mismatchPendingOfferIds = _uiState.value.mismatchPendingOfferIds - offerId
                    )
                }
            }
        }
    }

    // Marks the listed offer with this id; an id not in the list sends nothing.
    fun markSaleOfferMismatchByOfferId(offerId: String) {
        _uiState.value.offers.firstOrNull { it.id == offerId }?.let(::markMismatch)
    }

    /**
     * Both values must still match. A dealer change, a subscription block or a new session each
     * makes the scope stale.
     */
    private fun isCurrentScope(generation: Long, sessionIdentity: Long): Boolean {
        return generation == mismatchScopeGeneration &&
            sessionIdentity == authRepository.sessionIdentity.value
    }

    /**
     * Always requests the first page and replaces the active tab's list rather than appending to
     * it.
     */
    fun refresh() {
        if (_uiState.value.activeTab == DealerProfileTab.REQUESTS) {
            loadRequests(cursor = null, merge = false)
        } else {
            loadOffers(cursor = null, merge = false)
        }
    }

    /**
     * Paging is refused while either load of the active tab is running, when the server reported
     * no more, or when no cursor is stored.
     */
    fun loadMore() {
        val state = _uiState.value
        if (state.activeTab == DealerProfileTab.REQUESTS) {
            if (
                state.isLoadingRequests ||
                state.isLoadingMoreRequests ||
                !state.requestsHasMore ||
                state.requestsNextCursor.isNullOrBlank()
            ) {
                return
            }
            loadRequests(cursor = state.requestsNextCursor, merge = true)
        } else {
            if (
                state.isLoadingOffers ||
                state.isLoadingMoreOffers ||
                !state.offersHasMore ||
                state.offersNextCursor.isNullOrBlank()
            ) {
                return
            }
            loadOffers(cursor = state.offersNextCursor, merge = true)
        }
    }

    /**
     * Also requires a non-empty list, so an empty first page never reports more to load.
     */
    fun hasMore(): Boolean {
        val state = _uiState.value
        return if (state.activeTab == DealerProfileTab.REQUESTS) {
            state.requestsHasMore && !state.requestsNextCursor.isNullOrBlank() && state.requests.isNotEmpty()
        } else {
            state.offersHasMore && !state.offersNextCursor.isNullOrBlank() && state.offers.isNotEmpty()
        }
    }

    /**
     * The identifiers are read when the call is made, not when the coroutine runs. A missing pair
     * sets an error without starting a job.
     */
    private fun loadOffers(cursor: String?, merge: Boolean) {
        val jid = dealerJid
        val phone = dealerPhone
        if (jid.isNullOrBlank() && phone.isNullOrBlank()) {
            _uiState.value = _uiState.value.copy(
                isLoadingOffers = false,
                isLoadingMoreOffers = false,
                errorMessage = "Dealer identifier is missing"
            )
            return
        }

        // Cancelling the earlier job makes its catch receive a CancellationException, which
        // handleError ignores.
        offersJob?.cancel()
        offersJob = viewModelScope.launch {
            interruptedOffersRead = null
            if (merge) {
                _uiState.value = _uiState.value.copy(isLoadingMoreOffers = true, errorMessage = null)
            } else {
                _uiState.value = _uiState.value.copy(isLoadingOffers = true, errorMessage = null)
            }

            try {
                // Read after the loading flag is set. The condition and page size come from state
                // at this moment, and the search text comes from currentReference.
                val state = _uiState.value
                val response = apiService.getSaleOffers(
                    search = currentReference.takeIf { it.isNotBlank() },
                    condition = state.condition,
                    limit = state.itemsPerPage,
                    cursor = cursor,
                    dealerJid = jid,
                    dealerPhone = phone
                )

                val normalizedOffers = normalizeOffers(response.data)
                // When paging, append only offers whose ids are not already shown.
                val mergedOffers = if (merge) {
                    // existingIds.add returns false for ids already seen, so the filter also drops
                    // repeats within the new page. For example, shown [a,b] plus page [b,c,c]
                    // gives [a,b,c].
                    val existingIds = _uiState.value.offers.map { it.id }.toMutableSet()
                    _uiState.value.offers + normalizedOffers.filter { existingIds.add(it.id) }
                } else {
                    normalizedOffers
                }
                // A blank cursor becomes null. Paging stops when the server returns the same
                // cursor that was sent, e.g. sent "x" and received "x", so loadMore cannot loop on
                // one page.
                val nextCursor = response.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
                val hasMore = response.hasMore && !nextCursor.isNullOrBlank() && nextCursor != cursor

                // The phone and name shown are taken from the first item that has them, falling
                // back to the values before the request. The identifiers used for queries stay as
                // initialize set them. offersTotal falls back to the list size when total is null
                // or negative. A response with success false still replaces the list, and any
                // successful response lifts a subscription block.
                _uiState.value = _uiState.value.copy(
                    dealerPhone = mergedOffers.firstNotNullOfOrNull { it.resolvedDealerPhone } ?: state.dealerPhone,
                    dealerName = mergedOffers.firstOrNull()?.dealerName?.takeIf { it.isNotBlank() } ?: state.dealerName,
                    offers = mergedOffers,
                    offersTotal = response.total?.takeIf { it >= 0 } ?: mergedOffers.size,
                    offersHasMore = hasMore,
                    offersNextCursor = if (hasMore) nextCursor else null,
                    isLoadingOffers = false,
                    isLoadingMoreOffers = false,
                    errorMessage = if (response.success) null else "Failed to load dealer offers",
                    subscriptionBlocked = false,
                    subscriptionMessage = null
                )
            } catch (error: Throwable) {
                if (error.isServiceInterruption()) {
                    // The retry keeps the same cursor and merge flag, so replaying it reloads the
                    // page that failed.
                    interruptedOffersRead = { loadOffers(cursor, merge) }
                }
                handleError(error, isRequestError = false)
            }
        }
    }

    /**
     * Works like loadOffers for the requests list. The query sends offerType "all" and no
     * condition, and no total is kept.
     */
    private fun loadRequests(cursor: String?, merge: Boolean) {
        val jid = dealerJid
        val phone = dealerPhone
        if (jid.isNullOrBlank() && phone.isNullOrBlank()) {
            _uiState.value = _uiState.value.copy(
                isLoadingRequests = false,
                isLoadingMoreRequests = false,
                errorMessage = "Dealer identifier is missing"
            )
            return
        }

        requestsJob?.cancel()
        requestsJob = viewModelScope.launch {
            interruptedRequestsRead = null
            if (merge) {
                _uiState.value = _uiState.value.copy(isLoadingMoreRequests = true, errorMessage = null)
            } else {
                _uiState.value = _uiState.value.copy(isLoadingRequests = true, errorMessage = null)
            }

            try {
                val state = _uiState.value
                val response = apiService.getSearchOffers(
                    search = currentReference.takeIf { it.isNotBlank() },
                    limit = state.itemsPerPage,
                    offerType = "all",
                    dealerJid = jid,
                    dealerPhone = phone,
                    cursor = cursor
                )

                val normalizedRequests = normalizeRequests(response.data)
                // When paging, append only requests whose ids are not already shown.
                val mergedRequests = if (merge) {
                    // As with offers, duplicates are removed both against shown requests and
                    // within the incoming page.
                    val existingIds = _uiState.value.requests.map { it.id }.toMutableSet()
                    _uiState.value.requests + normalizedRequests.filter { existingIds.add(it.id) }
                } else {
                    normalizedRequests
                }
                val nextCursor = response.nextCursor?.trim()?.takeIf { it.isNotEmpty() }
                val hasMore = response.hasMore && !nextCursor.isNullOrBlank() && nextCursor != cursor

                _uiState.value = _uiState.value.copy(
                    dealerPhone = mergedRequests.firstNotNullOfOrNull { it.resolvedDealerPhone } ?: state.dealerPhone,
                    dealerName = mergedRequests.firstOrNull()?.dealerName?.takeIf { it.isNotBlank() } ?: state.dealerName,
                    requests = mergedRequests,
                    requestsHasMore = hasMore,
                    requestsNextCursor = if (hasMore) nextCursor else null,
                    isLoadingRequests = false,
                    isLoadingMoreRequests = false,
                    errorMessage = if (response.success) null else "Failed to load dealer requests",
                    subscriptionBlocked = false,
                    subscriptionMessage = null
                )
            } catch (error: Throwable) {
                if (error.isServiceInterruption()) {
                    interruptedRequestsRead = { loadRequests(cursor, merge) }
                }
                handleError(error, isRequestError = true)
            }
        }
    }

    /**
     * An empty list is returned as is. Otherwise only the catalog match image is rewritten.
     */
    private suspend fun normalizeOffers(data: List<SaleOffer>): List<SaleOffer> {
        if (data.isEmpty()) return data
        return data.map { offer ->
            offer.copy(catalogMatchImage = normalizeImageUrl(offer.catalogMatchImage))
        }
    }

    private suspend fun normalizeRequests(data: List<SearchOffer>): List<SearchOffer> {
        if (data.isEmpty()) return data
        return data.map { offer ->
            offer.copy(
                imageUrl = normalizeImageUrl(offer.imageUrl),
                catalogMatchImage = normalizeImageUrl(offer.catalogMatchImage),
                catalogMatchImageThumb = normalizeImageUrl(offer.catalogMatchImageThumb),
                catalogMatchImageFull = normalizeImageUrl(offer.catalogMatchImageFull)
            )
        }
    }

    /**
     * Blank becomes null, and a value starting with "http" in any case is kept as is. Anything
     * else is joined to BASE_URL with one leading slash, so "img/a.jpg" and "/img/a.jpg" both
     * become BASE_URL + "/img/a.jpg".
     */
    private fun normalizeImageUrl(rawUrl: String?): String? {
        val value = rawUrl?.trim().orEmpty()
        if (value.isBlank()) return null
        if (value.startsWith("http", ignoreCase = true)) return value
        val base = com.rentador.android.data.network.ApiConfig.BASE_URL
        val normalized = if (value.startsWith("/")) value else "/$value"
        return base + normalized
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    /**
     * Returns true only for a 403 whose body parses as a JSON object with code
     * "SUBSCRIPTION_INACTIVE". Unparseable bodies, other codes and other statuses return false
     * with no side effects.
     */
    private fun blockForInactiveSubscription(status: Int, rawBody: String?): Boolean {
        if (status != 403 || rawBody.isNullOrBlank()) return false
        val json = runCatching { Gson().fromJson(rawBody, JsonObject::class.java) }.getOrNull() ?: return false
        val code = runCatching { json.get("code")?.asString }.getOrNull()
        if (code != "SUBSCRIPTION_INACTIVE") return false

        // Both loads are stopped and the generation is bumped, so no in-flight load or mismatch
        // call repopulates the cleared screen.
        offersJob?.cancel()
        requestsJob?.cancel()
        mismatchScopeGeneration += 1L

        val current = _uiState.value
        val message = runCatching { json.get("message")?.asString }.getOrNull()?.takeIf { it.isNotBlank() }
        // Lists, cursors, flags, messages and both mismatch sets are emptied, and the optional
        // server message is kept for display. The block stays until a later load succeeds, and
        // markMismatch refuses to run while it holds.
        _uiState.value = current.copy(
            offers = emptyList(),
            offersTotal = 0,
            offersHasMore = false,
            offersNextCursor = null,
            isLoadingOffers = false,
            isLoadingMoreOffers = false,
            requests = emptyList(),
            requestsHasMore = false,
            requestsNextCursor = null,
            isLoadingRequests = false,
            isLoadingMoreRequests = false,
            errorMessage = null,
            subscriptionBlocked = true,
            subscriptionMessage = message,
            infoMessage = null,
            noticeMessageResId = null,
            mismatchPendingOfferIds = emptySet(),
            mismatchMarkedOfferIds = emptySet()
        )
        return true
    }

    /**
     * Runs in its own coroutine because handleUnauthorized suspends and the error body is read
     * here. That coroutine is not the load job, so cancelling the load job does not stop it.
     */
    private fun handleError(throwable: Throwable, isRequestError: Boolean) {
        if (throwable is CancellationException) return
        viewModelScope.launch {
            Log.w(TAG, if (isRequestError) "Failed to load dealer requests" else "Failed to load dealer offers", throwable)
            val errorMessage = when (throwable) {
                is HttpException -> {
                    if (throwable.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        // The error body is read once and then used both for the subscription
                        // check and as the fallback message.
                        val body = throwable.response()?.errorBody()?.string()
                        if (blockForInactiveSubscription(throwable.code(), body)) {
                            return@launch
                        }
                        // A non-blank error body is shown verbatim. Otherwise the status is shown,
                        // e.g. a 500 with an empty body gives "Unexpected server error (500)".
                        body.takeIf { !it.isNullOrBlank() } ?: "Unexpected server error (${throwable.code()})"
                    }
                }
                is IOException -> "Network issue. Please check your connection."
                is JsonParseException -> "Could not read server response. Please try again."
                else -> throwable.message ?: "Unexpected error."
            }

            // Only the failing list's loading flags are reset, so a load still running for the
            // other list keeps its spinner.
            _uiState.value = _uiState.value.copy(
                isLoadingOffers = if (isRequestError) _uiState.value.isLoadingOffers else false,
                isLoadingMoreOffers = if (isRequestError) _uiState.value.isLoadingMoreOffers else false,
                isLoadingRequests = if (isRequestError) false else _uiState.value.isLoadingRequests,
                isLoadingMoreRequests = if (isRequestError) false else _uiState.value.isLoadingMoreRequests,
                errorMessage = errorMessage
            )
        }
    }

    companion object {
        private const val TAG = "DealerProfileViewModel"
    }
}

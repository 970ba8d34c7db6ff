/*
 * Drives an admin screen for dealer registrations. It loads a paged, filtered dealer list, one
 * dealer's WhatsApp channels, a shared list of known channels and one dealer's audit events, and
 * it sends admin changes such as verification review, subscription, profile, account status,
 * password reset and session revocation. Every result goes into one DealerRegistrationsUiState
 * held in a MutableStateFlow, which the UI observes through uiState; most network calls set a
 * loading flag before their request and clear it when the result is written. Profile, status,
 * subscription, review and channel changes swap the dealer record from the reply into the loaded
 * list instead of reloading the page. A failure arrives either as success = false with a server
 * message, or as a thrown error routed through handleError, which reads HTTP error bodies, passes
 * 401s to AuthRepository and clears every loading flag.
 */
package com.rentador.android.ui.viewmodels

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.DealerAccountStatusRequest
import com.rentador.android.data.network.DealerPasswordResetRequest
import com.rentador.android.data.network.DealerProfileUpdateRequest
import com.rentador.android.data.network.DealerReviewRequest
import com.rentador.android.data.network.DealerSessionsRevokeRequest
import com.rentador.android.data.network.DealerSubscriptionRequest
import com.rentador.android.data.network.DealerWhatsappChannelPatchRequest
import com.rentador.android.data.network.DealerWhatsappChannelRemoveRequest
import com.rentador.android.data.network.DealerWhatsappChannelUpsertRequest
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.ui.screens.admin.downloadDealerLicense
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Hilt supplies ApiService for every request and AuthRepository, which is used only to handle 401
 * replies.
 */
@HiltViewModel
class DealerRegistrationsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {
    /**
     * Single holder of all screen state. It is internal, so code in this module can read and write
     * it directly, while the UI observes the read-only uiState below. Every method replaces the
     * state with a copy rather than changing fields in place.
     */
    internal val _uiState = MutableStateFlow(DealerRegistrationsUiState())
    val uiState: StateFlow<DealerRegistrationsUiState> = _uiState.asStateFlow()

    /**
     * Null, empty and whitespace-only server messages are treated alike; for example, "  " gives
     * the fallback text, so no blank message reaches the UI.
     */
    private fun messageOrDefault(raw: String?, fallback: String): String {
        return if (raw.isNullOrBlank()) fallback else raw
    }

    // Keeps an explicit "+" prefix as typed; otherwise strips non-digits and prepends "+".
    private fun normalizeAdminPhoneInput(raw: String?): String? {
        // Blank input becomes null, which leaves the phone out of the profile request. Examples:
        // "(050) 123-4567" gives "+0501234567", " +44 20 " gives "+44 20" after trimming, and
        // "n/a" has no digits, so it is returned as typed.
        val value = raw?.trim()?.ifEmpty { null } ?: return null
        if (value.startsWith("+")) return value
        val digits = value.filter { it.isDigit() }
        return if (digits.isNotEmpty()) "+$digits" else value
    }

    /**
     * Prefers a JSON "message" field from the error body, then the HTTP status text, then the
     * fallback. Traces: a body of {"message":"Dealer not found"} gives that text;
     * {"message":null}, {"message":""}, a body without the field or a non-JSON body all give the
     * status text, or the fallback when that is blank too.
     */
    internal fun parseHttpErrorMessage(throwable: HttpException, fallback: String): String {
        val primaryMessage = throwable.message().takeIf { !it.isNullOrBlank() } ?: fallback
        // Reading an OkHttp error body consumes it, so this should be the only place that reads a
        // given exception's body.
        val rawBody = throwable.response()?.errorBody()?.string()
        if (rawBody.isNullOrBlank()) return primaryMessage
        return try {
            // isNull is checked first because org.json's optString turns a JSON null into the text
            // "null".
            val jsonMessage = JSONObject(rawBody).let { if (it.isNull("message")) primaryMessage else it.optString("message", primaryMessage) }
            if (jsonMessage.isBlank()) primaryMessage else jsonMessage
        } catch (_: Exception) {
            primaryMessage
        }
    }

    /**
     * The defaults come from the current state, so load() with no arguments re-requests the
     * current page and filters. The request is skipped while isLoading is set. It is also skipped
     * when items are already shown and no input changed, unless force is true.
     */
    fun load(
        status: String = _uiState.value.status,
        searchQuery: String = _uiState.value.searchQuery,
        lastSeenFilter: String = _uiState.value.lastSeenFilter,
        offset: Int = _uiState.value.offset,
        force: Boolean = false
    ) {
        val current = _uiState.value
        val normalizedSearch = searchQuery.trim()
        // A blank last-seen filter is stored as "all", which the request below then sends as no
        // filter.
        val normalizedLastSeen = lastSeenFilter.trim().ifEmpty { "all" }
        // Negative offsets are clamped; for example, -20 becomes 0.
        val normalizedOffset = offset.coerceAtLeast(0)
        // status is compared as given, without trimming, unlike the search and last-seen values.
        val inputsChanged =
            current.status != status ||
                current.searchQuery != normalizedSearch ||
                current.lastSeenFilter != normalizedLastSeen ||
                current.offset != normalizedOffset

        // isLoading is shared with review, updateSubscription, updateProfile, updateAccountStatus,
        // resetPassword and revokeSessions. A list load requested while any of these runs is
        // dropped, not queued.
        if (current.isLoading) return
        if (!force && current.items.isNotEmpty() && !inputsChanged) return

        viewModelScope.launch {
            // Writes the snapshot taken when load was called, plus the new filters, so the UI
            // shows the filters before the reply arrives.
            _uiState.value = current.copy(
                isLoading = true,
                status = status,
                searchQuery = normalizedSearch,
                lastSeenFilter = normalizedLastSeen,
                offset = normalizedOffset,
                errorMessage = null
            )

            try {
                // An empty search and the "all" last-seen value are sent as null, which leaves
                // those filters off the request; the limit sent is the one already in state.
                val response = apiService.getAdminDealers(
                    status = status,
                    search = normalizedSearch.ifEmpty { null },
                    lastSeen = normalizedLastSeen.takeIf { it != "all" },
                    limit = current.limit,
                    offset = normalizedOffset
                )

                if (response.success) {
                    // The server's paging values win. A non-positive limit keeps the local one,
                    // and the echoed offset replaces the requested one; loadNextPage and
                    // loadPreviousPage then step from that offset.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            status = status,
                            items = response.data,
                            searchQuery = normalizedSearch,
                            lastSeenFilter = normalizedLastSeen,
                            total = response.total,
                            limit = if (response.limit > 0) response.limit else it.limit,
                            offset = response.offset,
                            errorMessage = null
                        )
                    }
                } else {
                    // On failure the previous items stay visible with the filters and offset they
                    // were loaded with, so a plain load() retries the new inputs.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            status = current.status,
                            searchQuery = current.searchQuery,
                            lastSeenFilter = current.lastSeenFilter,
                            offset = current.offset,
                            errorMessage = messageOrDefault(response.message, "Failed to load dealer registrations"),
                            successMessage = null
                        )
                    }
                }
            } catch (throwable: Throwable) {
                // Thrown errors also roll the filters and offset back to the last loaded values
                // before handleError records the message and clears isLoading.
                _uiState.update { it.copy(status = current.status, searchQuery = current.searchQuery, lastSeenFilter = current.lastSeenFilter, offset = current.offset) }
                handleError(throwable)
            }
        }
    }

    /**
     * Steps forward one page with the current filters; for example, offset 40 with limit 20
     * requests offset 60. Nothing happens while a request runs or when hasMore is false.
     */
    fun loadNextPage() {
        val s = _uiState.value
        if (s.isLoading || !s.hasMore) return
        load(
            status = s.status,
            searchQuery = s.searchQuery,
            lastSeenFilter = s.lastSeenFilter,
            offset = s.offset + s.limit,
            force = true
        )
    }

    /**
     * Steps back one page and clamps at zero; for example, offset 10 with limit 20 goes to 0.
     * Nothing happens on the first page or while a request runs.
     */
    fun loadPreviousPage() {
        val s = _uiState.value
        if (s.isLoading || s.offset <= 0) return
        load(
            status = s.status,
            searchQuery = s.searchQuery,
            lastSeenFilter = s.lastSeenFilter,
            offset = (s.offset - s.limit).coerceAtLeast(0),
            force = true
        )
    }

    /**
     * Swaps in the entry whose id equals updated.id. A null dealer, or an id that is not in the
     * list, leaves the list as it was, so this never adds a dealer.
     */
    private fun replaceDealerInState(current: DealerRegistrationsUiState, updated: DealerRegistrationItem?): List<DealerRegistrationItem> {
        if (updated == null) return current.items
        return current.items.map { if (it.id == updated.id) updated else it }
    }

    /**
     * The guard skips a repeat request only for the same dealer while that dealer is loading.
     * Asking for another dealer starts a new request and moves channelDealerId to that dealer.
     */
    fun loadWhatsappChannels(userId: String, force: Boolean = false) {
        val current = _uiState.value
        if (current.channelLoading && current.channelDealerId == userId && !force) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    channelLoading = true,
                    channelError = null,
                    channelDealerId = userId
                )
            }
            try {
                val response = apiService.getAdminDealerWhatsappChannels(userId)
                if (response.success) {
                    _uiState.update {
                        // The reply is dropped if channelDealerId has since moved to another
                        // dealer, so a slow reply cannot show one dealer's channels under another.
                        if (it.channelDealerId != userId) it else it.copy(
                            channelLoading = false,
                            channelError = null,
                            channelDealerId = userId,
                            channelItems = response.data
                        )
                    }
                } else {
                    _uiState.update {
                        if (it.channelDealerId != userId) it else it.copy(
                            channelLoading = false,
                            channelDealerId = userId,
                            channelError = messageOrDefault(response.message, "Failed to load dealer channels")
                        )
                    }
                }
            } catch (throwable: Throwable) {
                // Thrown errors skip the dealer check and go straight to handleError, which clears
                // channelLoading whichever dealer is current.
                handleError(throwable)
            }
        }
    }

    /**
     * A shared list of known channels, not tied to a dealer, capped at 300 rows per request. An
     * unforced call with no search reuses a non-empty cached list; a search or force refetches. A
     * search result replaces the cached list, so a later unforced call without a search keeps
     * those rows.
     */
    fun loadKnownWhatsappChannels(force: Boolean = false, search: String? = null) {
        val current = _uiState.value
        if (current.knownChannelsLoading && !force) return
        if (!force && search.isNullOrBlank() && current.knownChannelItems.isNotEmpty()) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    knownChannelsLoading = true,
                    knownChannelsError = null
                )
            }
            try {
                val response = apiService.getAdminKnownWhatsappChannels(
                    limit = 300,
                    search = search?.trim()?.ifEmpty { null }
                )
                if (response.success) {
                    _uiState.update {
                        it.copy(
                            knownChannelsLoading = false,
                            knownChannelsError = null,
                            knownChannelItems = response.data
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            knownChannelsLoading = false,
                            knownChannelsError = response.message ?: "Failed to load known channels"
                        )
                    }
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Creates or updates one channel for a dealer. The loading state is written before the
     * coroutine starts, so uiState shows it as soon as this call returns.
     */
    fun upsertWhatsappChannel(userId: String, channelJid: String, channelName: String?, isActive: Boolean, reason: String) {
        val current = _uiState.value
        _uiState.value = current.copy(channelLoading = true, channelError = null, channelDealerId = userId)
        viewModelScope.launch {
            try {
                val response = apiService.upsertAdminDealerWhatsappChannel(
                    dealerId = userId,
                    request = DealerWhatsappChannelUpsertRequest(
                        channelJid = channelJid,
                        channelName = channelName?.trim()?.ifEmpty { null },
                        isActive = isActive,
                        reason = reason.trim()
                    )
                )
                if (response.success) {
                    // The reply's dealer record drives both lists: its whatsappChannels replace
                    // the channel list, and the record replaces its row in items. When data is
                    // null, both stay unchanged and only the success message is set.
                    _uiState.update {
                        it.copy(
                            successMessage = messageOrDefault(response.message, "Dealer channel updated"),
                            channelLoading = false,
                            channelError = null,
                            channelDealerId = userId,
                            channelItems = response.data?.whatsappChannels ?: it.channelItems,
                            items = replaceDealerInState(it, response.data)
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            channelLoading = false,
                            channelError = messageOrDefault(response.message, "Failed to update dealer channel"),
                            channelDealerId = userId,
                            successMessage = null
                        )
                    }
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Follows the same state flow as upsertWhatsappChannel, but the channel is addressed by
     * channelJid in the call, and isActive is nullable, so the request can carry only a name
     * change.
     */
    fun patchWhatsappChannel(userId: String, channelJid: String, channelName: String?, isActive: Boolean?, reason: String) {
        val current = _uiState.value
        _uiState.value = current.copy(channelLoading = true, channelError = null, channelDealerId = userId)
        viewModelScope.launch {
            try {
                val response = apiService.patchAdminDealerWhatsappChannel(
                    dealerId = userId,
                    channelJid = channelJid,
                    request = DealerWhatsappChannelPatchRequest(
                        channelName = channelName?.trim()?.ifEmpty { null },
                        isActive = isActive,
                        reason = reason.trim()
                    )
                )
                if (response.success) {
                    _uiState.update {
                        it.copy(
                            successMessage = messageOrDefault(response.message, "Dealer channel patched"),
                            channelLoading = false,
                            channelError = null,
                            channelDealerId = userId,
                            channelItems = response.data?.whatsappChannels ?: it.channelItems,
                            items = replaceDealerInState(it, response.data)
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            channelLoading = false,
                            channelError = messageOrDefault(response.message, "Failed to patch dealer channel"),
                            channelDealerId = userId,
                            successMessage = null
                        )
                    }
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Removes one channel by JID. The channel list shown afterwards is whatever the reply's dealer
     * record holds, not a local removal; a null record leaves the old list.
     */
    fun removeWhatsappChannel(userId: String, channelJid: String, reason: String) {
        val current = _uiState.value
        _uiState.value = current.copy(channelLoading = true, channelError = null, channelDealerId = userId)
        viewModelScope.launch {
            try {
                val response = apiService.removeAdminDealerWhatsappChannel(
                    dealerId = userId,
                    channelJid = channelJid,
                    request = DealerWhatsappChannelRemoveRequest(reason = reason.trim())
                )
                if (response.success) {
                    _uiState.update {
                        it.copy(
                            successMessage = messageOrDefault(response.message, "Dealer channel removed"),
                            channelLoading = false,
                            channelError = null,
                            channelDealerId = userId,
                            channelItems = response.data?.whatsappChannels ?: it.channelItems,
                            items = replaceDealerInState(it, response.data)
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            channelLoading = false,
                            channelError = messageOrDefault(response.message, "Failed to remove dealer channel"),
                            channelDealerId = userId,
                            successMessage = null
                        )
                    }
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Unlike the channel calls, this sets the loading flag inside the coroutine. When notes are
     * blank, the reason falls back to "verification review". The returned dealer replaces the row
     * whose id equals userId.
     */
    fun review(userId: String, action: String, notes: String?, subscriptionExpiresAt: String?) {
        viewModelScope.launch {
            val current = _uiState.value
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val normalizedNotes = notes?.takeIf { it.isNotBlank() }
                val response = apiService.reviewAdminDealerVerification(
                    dealerId = userId,
                    request = DealerReviewRequest(
                        action = action,
                        notes = normalizedNotes,
                        subscriptionExpiresAt = subscriptionExpiresAt,
                        reason = normalizedNotes ?: "verification review"
                    )
                )
                // State is read again at write time rather than taken from the snapshot, so
                // changes made while the request ran are kept.
                if (response.success) {
                    val updated = response.data
                    val items = if (updated == null) {
                        _uiState.value.items
                    } else {
                        _uiState.value.items.map { if (it.id == userId) updated else it }
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        items = items,
                        successMessage = messageOrDefault(response.message, "Dealer registration updated"),
                        errorMessage = null
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = null,
                        errorMessage = messageOrDefault(response.message, "Failed to update dealer registration")
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Follows the same flow as review. Blank notes give the reason "subscription update", and
     * expiresAt and allowedSeats are sent as given, nulls included.
     */
    fun updateSubscription(userId: String, expiresAt: String?, allowedSeats: Int?, notes: String?) {
        viewModelScope.launch {
            val current = _uiState.value
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val normalizedNotes = notes?.takeIf { it.isNotBlank() }
                val response = apiService.updateAdminDealerSubscription(
                    dealerId = userId,
                    request = DealerSubscriptionRequest(
                        expiresAt = expiresAt,
                        allowedSeats = allowedSeats,
                        notes = normalizedNotes,
                        reason = normalizedNotes ?: "subscription update"
                    )
                )
                if (response.success) {
                    val updated = response.data
                    val items = if (updated == null) {
                        _uiState.value.items
                    } else {
                        _uiState.value.items.map { if (it.id == userId) updated else it }
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        items = items,
                        successMessage = messageOrDefault(response.message, "Subscription updated"),
                        errorMessage = null
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = null,
                        errorMessage = messageOrDefault(response.message, "Failed to update subscription")
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Each text field is trimmed and blank values become null. The phone goes through
     * normalizeAdminPhoneInput, and the reason is only trimmed.
     */
    fun updateProfile(
        userId: String,
        email: String?,
        phoneNumber: String?,
        companyName: String?,
        licenseNumber: String?,
        companyAddress: String?,
        reason: String
    ) {
        viewModelScope.launch {
            val current = _uiState.value
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val response = apiService.updateAdminDealerProfile(
                    dealerId = userId,
                    request = DealerProfileUpdateRequest(
                        email = email?.trim()?.ifEmpty { null },
                        phoneNumber = normalizeAdminPhoneInput(phoneNumber),
                        companyName = companyName?.trim()?.ifEmpty { null },
                        licenseNumber = licenseNumber?.trim()?.ifEmpty { null },
                        companyAddress = companyAddress?.trim()?.ifEmpty { null },
                        reason = reason.trim()
                    )
                )
                if (response.success) {
                    val updated = response.data
                    val items = if (updated == null) {
                        _uiState.value.items
                    } else {
                        _uiState.value.items.map { if (it.id == userId) updated else it }
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        items = items,
                        successMessage = messageOrDefault(response.message, "Dealer profile updated"),
                        errorMessage = null
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = null,
                        errorMessage = messageOrDefault(response.message, "Failed to update dealer profile")
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Follows the same flow as review. status is sent unchanged, notes are trimmed and become null
     * when blank, and the returned dealer replaces its row.
     */
    fun updateAccountStatus(userId: String, status: String, notes: String?, reason: String) {
        viewModelScope.launch {
            val current = _uiState.value
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val response = apiService.updateAdminDealerAccountStatus(
                    dealerId = userId,
                    request = DealerAccountStatusRequest(
                        status = status,
                        notes = notes?.trim()?.ifEmpty { null },
                        reason = reason.trim()
                    )
                )
                if (response.success) {
                    val updated = response.data
                    val items = if (updated == null) {
                        _uiState.value.items
                    } else {
                        _uiState.value.items.map { if (it.id == userId) updated else it }
                    }
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        items = items,
                        successMessage = messageOrDefault(response.message, "Dealer account status updated"),
                        errorMessage = null
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = null,
                        errorMessage = messageOrDefault(response.message, "Failed to update account status")
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * A non-blank temporary password in the reply is stored in passwordResetDelivery instead of
     * successMessage; it stays there until clearPasswordResetDelivery is called. A blank
     * temporaryPassword argument is sent as null.
     */
    fun resetPassword(userId: String, mode: String, temporaryPassword: String?, reason: String) {
        viewModelScope.launch {
            val current = _uiState.value
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val response = apiService.resetAdminDealerPassword(
                    dealerId = userId,
                    request = DealerPasswordResetRequest(
                        mode = mode,
                        temporaryPassword = temporaryPassword?.takeIf { it.isNotBlank() },
                        reason = reason.trim()
                    )
                )
                if (response.success) {
                    val generated = response.temporaryPassword?.trim()?.ifEmpty { null }
                    if (!generated.isNullOrBlank()) {
                        // The label comes from the snapshot taken before the request: the company
                        // name, else the username, else the raw userId. For example, a blank
                        // company name with username "kt" gives "kt".
                        val dealer = current.items.firstOrNull { it.id == userId }
                        val dealerName =
                            dealer?.companyName?.takeIf { it.isNotBlank() }
                                ?: dealer?.username?.takeIf { it.isNotBlank() }
                                ?: userId
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            successMessage = null,
                            errorMessage = null,
                            passwordResetDelivery = DealerPasswordResetDelivery(
                                dealerId = userId,
                                dealerLabel = dealerName,
                                message = messageOrDefault(response.message, "Dealer password reset completed"),
                                temporaryPassword = generated
                            )
                        )
                    } else {
                        // When no password is returned, this reports plain success and drops any
                        // earlier delivery.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            successMessage = messageOrDefault(response.message, "Dealer password reset completed"),
                            errorMessage = null,
                            passwordResetDelivery = null
                        )
                    }
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = null,
                        errorMessage = messageOrDefault(response.message, "Failed to reset password"),
                        passwordResetDelivery = null
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Only reports the outcome. The dealer list is not touched, because no dealer record is read
     * from this reply.
     */
    fun revokeSessions(userId: String, reason: String) {
        viewModelScope.launch {
            val current = _uiState.value
            _uiState.value = current.copy(isLoading = true, errorMessage = null)
            try {
                val response = apiService.revokeAdminDealerSessions(
                    dealerId = userId,
                    request = DealerSessionsRevokeRequest(
                        reason = reason.trim()
                    )
                )
                if (response.success) {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = messageOrDefault(response.message, "Dealer sessions revoked"),
                        errorMessage = null
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        successMessage = null,
                        errorMessage = messageOrDefault(response.message, "Failed to revoke sessions")
                    )
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Loads the first 100 audit events for one dealer, always from offset 0. The guard works like
     * the one in loadWhatsappChannels. A failure writes a fixed text to the shared errorMessage
     * rather than to an audit-specific field.
     */
    fun loadAuditEvents(userId: String, force: Boolean = false) {
        val current = _uiState.value
        if (current.auditLoading && !force && current.auditDealerId == userId) return

        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    auditLoading = true,
                    errorMessage = null,
                    auditDealerId = userId
                )
            }
            try {
                val response = apiService.getAdminDealerAuditEvents(dealerId = userId, limit = 100, offset = 0)
                if (response.success) {
                    _uiState.update {
                        it.copy(
                            auditLoading = false,
                            auditDealerId = userId,
                            auditEvents = response.data,
                            errorMessage = null
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            auditLoading = false,
                            errorMessage = "Failed to load audit events"
                        )
                    }
                }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Clears both messages together. passwordResetDelivery is kept and has its own clear method.
     */
    fun clearStatus() {
        _uiState.value = _uiState.value.copy(
            errorMessage = null,
            successMessage = null
        )
    }

    fun clearPasswordResetDelivery() {
        _uiState.value = _uiState.value.copy(passwordResetDelivery = null)
    }

    /**
     * Only builds the address from ApiConfig.BASE_URL and the id; this makes no request.
     */
    fun buildLicensePreviewUrl(userId: String): String {
        return "${com.rentador.android.data.network.ApiConfig.BASE_URL}/api/admin/dealers/$userId/license-preview"
    }

    /**
     * Returns the whole file in memory, or null when the request fails or the body is missing.
     * Non-2xx replies are thrown as HttpException, so handleError reads their body and handles 401
     * the same way as for other calls.
     */
    suspend fun downloadLicenseFile(userId: String): DealerLicenseDownloadData? {
        return try {
            val response = apiService.downloadAdminDealerLicense(userId)
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            // A missing body returns null without setting any error message.
            val body = response.body() ?: return null
            val disposition = response.headers()["Content-Disposition"]
            val fileName =
                extractFileName(disposition)
                    ?: "dealer-license"
            // Parameters after ';' are dropped; for example, "application/pdf; charset=binary"
            // gives "application/pdf". A missing header gives application/octet-stream.
            val mimeType = response.headers()["Content-Type"]?.substringBefore(';')?.trim()
                ?: "application/octet-stream"
            // body.bytes() reads the entire file into memory before returning.
            DealerLicenseDownloadData(
                fileName = fileName,
                mimeType = mimeType,
                bytes = body.bytes()
            )
        } catch (cancellation: CancellationException) {
            // Cancellation is rethrown so a cancelled caller stops, rather than being turned into
            // an error message and a null result.
            throw cancellation
        } catch (throwable: Throwable) {
            handleError(throwable)
            null
        }
    }

    /**
     * Handles only the quoted form, matched case-insensitively. Example: `attachment;
     * filename="lic.pdf"` gives "lic.pdf". Unquoted `filename=lic.pdf` and `filename*=` give null,
     * so the caller falls back to "dealer-license".
     */
    // Downloads the dealer's licence file and opens it, reporting an open failure in the snackbar.
    suspend fun runAction(userId: String, context: Context, snackbarHostState: SnackbarHostState) =
        downloadDealerLicense(this, userId, context, snackbarHostState)

    /**
     * Example: attachment; filename="" gives null, because the closing quote sits right after the
     * opening one. A missing closing quote makes indexOf return -1, which the same check rejects.
     */
    private fun extractFileName(contentDisposition: String?): String? {
        if (contentDisposition.isNullOrBlank()) return null
        val startToken = "filename=\""
        val start = contentDisposition.indexOf(startToken, ignoreCase = true)
        if (start < 0) return null
        // The value starts startToken.length (10) characters after the match, just past the
        // opening quote.
        val end = contentDisposition.indexOf('"', startIndex = start + startToken.length)
        if (end <= start + startToken.length) return null
        return contentDisposition.substring(start + startToken.length, end).trim().ifBlank { null }
    }

    /**
     * Internal so other code in the module can call the same AuthRepository handling that
     * handleError applies to 401 replies.
     */
    internal suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    /**
     * Runs in its own coroutine, so the state update lands after the caller has moved on. A 401
     * first calls handleUnauthorized. All four loading flags are cleared together because the
     * failing operation is not known here; successMessage is left as it was.
     */
    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            if (throwable is HttpException && throwable.code() == 401) {
                handleUnauthorized()
            }
            // HTTP errors take the message parsed from the body. Other throwables use their own
            // message; for example, an exception with a null message gives "Request failed".
            val message = if (throwable is HttpException) {
                parseHttpErrorMessage(throwable, "Request failed")
            } else {
                throwable.message ?: "Request failed"
            }
            _uiState.update {
                it.copy(
                    isLoading = false,
                    channelLoading = false,
                    knownChannelsLoading = false,
                    auditLoading = false,
                    errorMessage = message
                )
            }
        }
    }
}

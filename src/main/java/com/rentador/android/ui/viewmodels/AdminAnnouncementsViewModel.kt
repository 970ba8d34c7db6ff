/*
 * Holds the state for an admin screen that lists notification campaigns page by page and creates,
 * edits, previews, sends, cancels and refreshes them. All of that state lives in one immutable
 * object published through a StateFlow. Each public action checks a busy flag (isLoading,
 * isPreviewLoading or isMutating), marks itself busy, calls ApiService in viewModelScope, and
 * writes the result back by copying the latest state rather than its starting snapshot. Returned
 * campaigns are folded into the list by mergeCampaign. Thrown errors go to one of three handlers,
 * which decide which message field is filled and pass 401 responses to the auth repository.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.NotificationCampaign
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.network.NotificationCampaignPreviewRequest
import com.rentador.android.data.network.NotificationCampaignUpsertRequest
import com.rentador.android.data.repository.AuthRepository
import java.io.IOException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * The API client does all network work, and the auth repository is used only when a request comes
 * back with HTTP 401.
 */
class AdminAnnouncementsViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * The single source of truth for the screen; every write replaces the whole value with a
     * modified copy, so collectors of uiState never see a half-applied change.
     */
    private val _uiState = MutableStateFlow(AdminAnnouncementsUiState())
    val uiState: StateFlow<AdminAnnouncementsUiState> = _uiState.asStateFlow()

    /**
     * Fetches one page of campaigns for a status filter; the default arguments are read from the
     * state at call time, so a bare load() re-requests the current filter and page. A non-forced
     * call is skipped when items are already shown for the same normalized status and offset, e.g.
     * status " Sent" normalizes to "sent" and offset -5 to 0 before that comparison. An empty
     * items list never counts as loaded, so a filter with no results is requested again on every
     * call.
     */
    fun load(
        status: String = _uiState.value.status,
        offset: Int = _uiState.value.offset,
        force: Boolean = false
    ) {
        // The success and failure writes below copy from the latest state, not from this snapshot.
        // Fields changed while the request is in flight are therefore kept.
        val current = _uiState.value
        val normalizedStatus = normalizeCampaignStatus(status)
        val normalizedOffset = offset.coerceAtLeast(0)
        if (current.isLoading) return
        if (!force && current.items.isNotEmpty() && current.status == normalizedStatus && current.offset == normalizedOffset) return

        viewModelScope.launch {
            // The requested status and offset are shown while the request runs; both failure paths
            // put back the values the current items were loaded with.
            _uiState.value = current.copy(
                isLoading = true,
                error = null,
                status = normalizedStatus,
                offset = normalizedOffset
            )

            try {
                // The "all" filter is passed to the API as null rather than as a literal status
                // value.
                val queryStatus = if (normalizedStatus == "all") null else normalizedStatus
                // The page size comes from state, and the success branch stores the server's
                // limit, so later pages follow the size the server last reported.
                val response = apiService.getAdminNotificationCampaigns(queryStatus, current.limit, normalizedOffset)
                if (!response.success) {
                    // On failure, the previously loaded items stay in place with the status and
                    // offset they were loaded with; only the error changes.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = response.message ?: "Failed to load announcement campaigns",
                        successMessage = null,
                        status = current.status,
                        offset = current.offset
                    )
                    return@launch
                }

                // The offset is taken from the response rather than the request, so paging builds
                // on whatever offset the server reports; a limit of 0 or less keeps the previous
                // page size.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    items = response.data,
                    total = response.total,
                    limit = if (response.limit > 0) response.limit else current.limit,
                    offset = response.offset,
                    status = normalizedStatus,
                    error = null
                )
            } catch (throwable: Throwable) {
                // Status and offset are restored here because handleError resets the busy flags
                // and the error message but leaves the filter fields alone.
                _uiState.value = _uiState.value.copy(status = current.status, offset = current.offset)
                handleError(throwable)
            }
        }
    }

    /**
     * Moves forward one page, e.g. offset 20 with limit 20 requests offset 40; force bypasses the
     * already-loaded check in load.
     */
    fun loadNextPage() {
        val current = _uiState.value
        if (current.isLoading || !current.hasMore) return
        load(status = current.status, offset = current.offset + current.limit, force = true)
    }

    /**
     * Moves back one page and clamps at the first page, e.g. offset 10 with limit 20 requests
     * offset 0 rather than -10.
     */
    fun loadPreviousPage() {
        val current = _uiState.value
        if (current.isLoading || current.offset <= 0) return
        load(status = current.status, offset = (current.offset - current.limit).coerceAtLeast(0), force = true)
    }

    /**
     * Asks the server how the chosen segments and delivery mode would reach users. The busy flag
     * is set before launching, so a second call made before the first finishes returns
     * immediately. Form and list success messages are cleared as well, so stale feedback does not
     * sit beside the new preview. The segments are sent exactly as given, without the trimming and
     * de-duplication used for drafts.
     */
    fun previewAudience(audienceSegments: List<String>, deliveryMode: String) {
        val current = _uiState.value
        if (current.isPreviewLoading) return

        _uiState.value = current.copy(
            isPreviewLoading = true,
            previewError = null,
            formError = null,
            formSuccessMessage = null,
            successMessage = null
        )

        viewModelScope.launch {
            try {
                val response = apiService.previewAdminNotificationCampaign(
                    NotificationCampaignPreviewRequest(
                        audienceSegments = audienceSegments,
                        deliveryMode = normalizeDeliveryMode(deliveryMode)
                    )
                )
                // A success flag with no data is treated as a failure, and any earlier preview is
                // dropped so the UI does not show an outdated audience.
                if (!response.success || response.data == null) {
                    _uiState.value = _uiState.value.copy(
                        isPreviewLoading = false,
                        preview = null,
                        previewError = response.message ?: "Failed to preview announcement audience"
                    )
                    return@launch
                }

                _uiState.value = _uiState.value.copy(
                    isPreviewLoading = false,
                    preview = response.data,
                    previewError = null
                )
            } catch (throwable: Throwable) {
                handlePreviewError(throwable)
            }
        }
    }

    /**
     * Validation runs before the busy check and writes its own formError, so invalid input never
     * reaches the network even while another mutation is pending. The deep link is trimmed, and a
     * blank link is sent as null.
     */
    fun createDraft(
        title: String,
        body: String,
        deepLink: String?,
        audienceSegments: List<String>,
        deliveryMode: String
    ) {
        val payload = validateDraftInput(title, body, audienceSegments) ?: return
        val current = _uiState.value
        if (current.isMutating) return

        _uiState.value = current.copy(
            isMutating = true,
            formError = null,
            formSuccessMessage = null,
            successMessage = null
        )

        viewModelScope.launch {
            try {
                val response = apiService.createAdminNotificationCampaign(
                    NotificationCampaignUpsertRequest(
                        title = payload.title,
                        body = payload.body,
                        deepLink = deepLink?.trim()?.takeIf { it.isNotEmpty() },
                        audienceSegments = payload.audienceSegments,
                        deliveryMode = normalizeDeliveryMode(deliveryMode)
                    )
                )
                if (!response.success || response.data == null) {
                    _uiState.value = _uiState.value.copy(
                        isMutating = false,
                        formError = response.message ?: "Failed to create announcement draft",
                        formSuccessMessage = null
                    )
                    return@launch
                }

                val draft = response.data
                // A new draft always goes to the top of the list, whatever its createdAt. The
                // total grows by one but never falls below the old list size plus one, e.g. total
                // 0 with 3 loaded items gives max(1, 4) = 4. The draft's own preview replaces the
                // current one.
                _uiState.value = _uiState.value.copy(
                    isMutating = false,
                    items = mergeCampaign(_uiState.value.items, draft, placeFirst = true),
                    total = (_uiState.value.total + 1).coerceAtLeast(_uiState.value.items.size + 1),
                    preview = draft.preview,
                    formError = null,
                    formSuccessMessage = response.message ?: "Announcement draft created",
                    successMessage = response.message ?: "Announcement draft created"
                )
            } catch (throwable: Throwable) {
                handleFormError(throwable)
            }
        }
    }

    /**
     * Sends the same validated payload as createDraft for an existing campaign id. On success the
     * returned campaign replaces its old entry at the position given by its createdAt, and the
     * total is left unchanged.
     */
    fun updateDraft(
        campaignId: String,
        title: String,
        body: String,
        deepLink: String?,
        audienceSegments: List<String>,
        deliveryMode: String
    ) {
        val payload = validateDraftInput(title, body, audienceSegments) ?: return
        val current = _uiState.value
        if (current.isMutating) return

        _uiState.value = current.copy(
            isMutating = true,
            formError = null,
            formSuccessMessage = null,
            successMessage = null
        )

        viewModelScope.launch {
            try {
                val response = apiService.updateAdminNotificationCampaign(
                    campaignId = campaignId,
                    request = NotificationCampaignUpsertRequest(
                        title = payload.title,
                        body = payload.body,
                        deepLink = deepLink?.trim()?.takeIf { it.isNotEmpty() },
                        audienceSegments = payload.audienceSegments,
                        deliveryMode = normalizeDeliveryMode(deliveryMode)
                    )
                )
                if (!response.success || response.data == null) {
                    _uiState.value = _uiState.value.copy(
                        isMutating = false,
                        formError = response.message ?: "Failed to update announcement draft",
                        formSuccessMessage = null
                    )
                    return@launch
                }

                val updated = response.data
                _uiState.value = _uiState.value.copy(
                    isMutating = false,
                    items = mergeCampaign(_uiState.value.items, updated),
                    preview = updated.preview,
                    formError = null,
                    formSuccessMessage = response.message ?: "Announcement draft updated",
                    successMessage = response.message ?: "Announcement draft updated"
                )
            } catch (throwable: Throwable) {
                handleFormError(throwable)
            }
        }
    }

    /**
     * Shares isMutating with the draft and cancel actions, so while any of them is pending this
     * call returns without effect. Outcomes are reported through the list-level error and
     * successMessage fields, not the form fields.
     */
    fun sendCampaign(campaignId: String) {
        val current = _uiState.value
        if (current.isMutating) return

        _uiState.value = current.copy(
            isMutating = true,
            error = null,
            successMessage = null
        )

        viewModelScope.launch {
            try {
                val response = apiService.sendAdminNotificationCampaign(campaignId)
                if (!response.success || response.data == null) {
                    _uiState.value = _uiState.value.copy(
                        isMutating = false,
                        error = response.message ?: "Failed to queue announcement campaign"
                    )
                    return@launch
                }

                // The returned campaign replaces the local copy, so the list shows the new status
                // without reloading the page.
                _uiState.value = _uiState.value.copy(
                    isMutating = false,
                    items = mergeCampaign(_uiState.value.items, response.data),
                    error = null,
                    successMessage = response.message ?: "Announcement campaign queued"
                )
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Mirrors sendCampaign, calling the cancel endpoint and replacing the local copy of the
     * campaign with the server's updated version.
     */
    fun cancelCampaign(campaignId: String) {
        val current = _uiState.value
        if (current.isMutating) return

        _uiState.value = current.copy(
            isMutating = true,
            error = null,
            successMessage = null
        )

        viewModelScope.launch {
            try {
                val response = apiService.cancelAdminNotificationCampaign(campaignId)
                if (!response.success || response.data == null) {
                    _uiState.value = _uiState.value.copy(
                        isMutating = false,
                        error = response.message ?: "Failed to cancel announcement campaign"
                    )
                    return@launch
                }

                _uiState.value = _uiState.value.copy(
                    isMutating = false,
                    items = mergeCampaign(_uiState.value.items, response.data),
                    error = null,
                    successMessage = response.message ?: "Announcement campaign cancelled"
                )
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Reloads a single campaign with no busy flag or guard. If the id is not in the current page,
     * the campaign is inserted by createdAt rather than ignored. A thrown error goes to
     * handleError, which also clears the busy flags of any other action still running.
     */
    fun refreshCampaign(campaignId: String) {
        viewModelScope.launch {
            try {
                val response = apiService.getAdminNotificationCampaign(campaignId)
                if (!response.success || response.data == null) {
                    _uiState.value = _uiState.value.copy(
                        error = response.message ?: "Failed to refresh announcement campaign"
                    )
                    return@launch
                }

                _uiState.value = _uiState.value.copy(
                    items = mergeCampaign(_uiState.value.items, response.data),
                    error = null
                )
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    /**
     * Clears only messages; busy flags, the preview and the list stay as they are.
     */
    fun clearStatus() {
        _uiState.value = _uiState.value.copy(
            previewError = null,
            formError = null,
            formSuccessMessage = null,
            error = null,
            successMessage = null
        )
    }

    /**
     * Resets isPreviewLoading even if a preview request is still running, and that request's
     * result or error is still written when it completes.
     */
    fun clearPreview() {
        _uiState.value = _uiState.value.copy(
            isPreviewLoading = false,
            preview = null,
            previewError = null
        )
    }

    /**
     * Matching ignores case and surrounding spaces, e.g. " Draft" becomes "draft"; any value
     * outside the listed set, including blank, becomes "all".
     */
    private fun normalizeCampaignStatus(value: String): String {
        return when (value.trim().lowercase(Locale.ROOT)) {
            "all", "draft", "sending", "sent", "cancelled", "send_requested", "failed" -> value.trim().lowercase(Locale.ROOT)
            else -> "all"
        }
    }

    /**
     * Only "inbox_only", ignoring case and spaces, is kept; every other value, including an empty
     * string, becomes "inbox_and_push".
     */
    private fun normalizeDeliveryMode(value: String): String {
        return if (value.trim().lowercase(Locale.ROOT) == "inbox_only") {
            "inbox_only"
        } else {
            "inbox_and_push"
        }
    }

    /**
     * Returns trimmed inputs, or writes exactly one formError and returns null. Checks run in the
     * order title, body, segments, so only the first problem is reported. Segments are trimmed,
     * emptied entries are dropped and duplicates removed, e.g. [" a", "a", ""] becomes ["a"].
     */
    private fun validateDraftInput(
        title: String,
        body: String,
        audienceSegments: List<String>
    ): NormalizedCampaignDraft? {
        val normalizedTitle = title.trim()
        val normalizedBody = body.trim()
        val normalizedSegments = audienceSegments
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()

        if (normalizedTitle.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                formError = "Title is required",
                formSuccessMessage = null,
                successMessage = null
            )
            return null
        }
        if (normalizedBody.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                formError = "Body is required",
                formSuccessMessage = null,
                successMessage = null
            )
            return null
        }
        if (normalizedSegments.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                formError = "Select at least one audience segment",
                formSuccessMessage = null,
                successMessage = null
            )
            return null
        }

        return NormalizedCampaignDraft(
            title = normalizedTitle,
            body = normalizedBody,
            audienceSegments = normalizedSegments
        )
    }

    /**
     * Removes any entry with the same id, then puts the item either first or before the first
     * campaign whose createdAt is not later than the item's. This keeps a newest-first list in
     * order; on a tie the item goes in front. For example, createdAt values [5, 3, 1] with an item
     * at 4 give [5, 4, 3, 1]. An item older than all entries is appended at the end.
     */
    private fun mergeCampaign(
        existing: List<NotificationCampaign>,
        item: NotificationCampaign,
        placeFirst: Boolean = false
    ): List<NotificationCampaign> {
        val filtered = existing.filterNot { it.id == item.id }
        if (placeFirst) return listOf(item) + filtered

        val merged = mutableListOf<NotificationCampaign>()
        var inserted = false
        filtered.forEach { campaign ->
            if (!inserted && campaign.createdAt <= item.createdAt) {
                merged.add(item)
                inserted = true
            }
            merged.add(campaign)
        }
        if (!inserted) {
            merged.add(item)
        }
        return merged
    }

    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    /**
     * Runs in its own coroutine because the 401 path calls a suspend function, so its state write
     * lands after the caller's catch block returns. It clears all three busy flags whichever
     * action failed, and the message goes to the list-level error field.
     */
    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    if (throwable.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        parseHttpErrorMessage(throwable, "Unexpected error")
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isPreviewLoading = false,
                isMutating = false,
                successMessage = null,
                error = message
            )
        }
    }

    /**
     * Used by the draft actions; it puts the message in formError and clears only isMutating,
     * leaving the list-level error and the other busy flags untouched.
     */
    private fun handleFormError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    if (throwable.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        parseHttpErrorMessage(throwable, "Unexpected error")
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }
            _uiState.value = _uiState.value.copy(
                isMutating = false,
                formError = message,
                formSuccessMessage = null,
                successMessage = null
            )
        }
    }

    /**
     * Differs from the other handlers only in its HTTP fallback text and in clearing the preview
     * along with isPreviewLoading.
     */
    private fun handlePreviewError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    if (throwable.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        parseHttpErrorMessage(throwable, "Failed to preview announcement audience")
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }
            _uiState.value = _uiState.value.copy(
                isPreviewLoading = false,
                preview = null,
                previewError = message
            )
        }
    }

    /**
     * Prefers a non-blank "message" field from a JSON error body, then the HTTP status message,
     * then the fallback. For example, {"message":"Title too long"} yields that text, while
     * {"message":null}, an empty message, or a body that is not JSON yields the status message.
     * Reading errorBody().string() consumes the body, so it can be read only once per exception.
     */
    private fun parseHttpErrorMessage(throwable: HttpException, fallback: String): String {
        val rawMessage = throwable.message()?.takeIf { it.isNotBlank() } ?: fallback
        val errorBody = throwable.response()?.errorBody()?.string()
        if (!errorBody.isNullOrBlank()) {
            return try {
                JSONObject(errorBody).let { if (it.isNull("message")) rawMessage else it.optString("message", rawMessage) }.ifBlank { rawMessage }
            } catch (_: Exception) {
                rawMessage
            }
        }
        return rawMessage
    }
}

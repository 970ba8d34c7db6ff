/*
 * Runs an admin referral screen's data: it loads program settings, a paged list of referrers and
 * the first statements page. It also toggles the program, loads referrer and statement detail,
 * creates statements, changes statement status and downloads a statement CSV. All results live in
 * one immutable AdminReferralUiState inside a MutableStateFlow. Each operation copies the state
 * with its own loading flag set, awaits ApiService, then copies again with data or a message.
 * Thrown failures go to handleError, which clears every loading flag and sets errorMessage, and on
 * a 401 also calls AuthRepository.handleUnauthorized.
 */
package com.rentador.android.ui.viewmodels

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.network.AdminReferralProgramSettingsRequest
import com.rentador.android.data.network.AdminReferralStatementCreateRequest
import com.rentador.android.data.network.AdminReferralStatementStatusRequest
import com.rentador.android.data.network.ApiService
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.ui.screens.admin.downloadStatementCsv
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Hilt supplies ApiService for every referral endpoint, and AuthRepository, which is used only
 * when a request fails with HTTP 401.
 */
@HiltViewModel
class AdminReferralViewModel @Inject constructor(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Most writes assign a copy of the latest value, so each field a branch does not name keeps
     * what it held before.
     */
    private val _uiState = MutableStateFlow(AdminReferralUiState())
    val uiState: StateFlow<AdminReferralUiState> = _uiState.asStateFlow()

    /**
     * The defaults come from the current state, so load() with no arguments asks again for the
     * same query and page, and the cache check below skips it when that page is already held.
     */
    fun load(
        searchQuery: String = _uiState.value.searchQuery,
        offset: Int = _uiState.value.offset,
        forceRefresh: Boolean = false
    ) {
        val current = _uiState.value
        // The trimmed, clamped values are what get compared, sent and stored; for example, " ab "
        // with offset -5 becomes "ab" with offset 0.
        val normalizedSearch = searchQuery.trim()
        val normalizedOffset = offset.coerceAtLeast(0)
        // This comes before the cache check, so a call made while a load runs is dropped even if
        // it would force a refresh.
        if (current.isLoading) return
        // A cached page is reused only when settings exist, referrers is non-empty and the query
        // and offset both match. An empty result list is always fetched again. Paging passes forceRefresh
        // to bypass this.
        if (
            !forceRefresh &&
            current.settings != null &&
            current.referrers.isNotEmpty() &&
            current.searchQuery == normalizedSearch &&
            current.offset == normalizedOffset
        ) return

        viewModelScope.launch {
            // The new query and offset are stored before any request, so the screen shows the
            // requested page while loading.
            _uiState.value = current.copy(
                isLoading = true,
                errorMessage = null,
                searchQuery = normalizedSearch,
                offset = normalizedOffset
            )
            try {
                // The three requests run one after another. If any of them throws, control jumps
                // to the catch, and results already received are not stored.
                val settingsResponse = apiService.getAdminReferralProgramSettings()
                val referrersResponse = apiService.getAdminReferralReferrers(
                    search = normalizedSearch.takeIf { it.isNotEmpty() },
                    limit = current.limit,
                    offset = normalizedOffset
                )
                // Statements always come from the first 20 rows, whatever page of referrers is
                // shown.
                val statementsResponse = apiService.getAdminReferralStatements(
                    limit = 20,
                    offset = 0
                )
                // Settings must succeed with data; otherwise only an error is stored, even if the
                // referrer and statement calls succeeded.
                if (settingsResponse.success && settingsResponse.data != null) {
                    if (!referrersResponse.success) {
                        // Referrers failed, so the list, total and statements keep their previous
                        // values while the new settings are stored.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            settings = settingsResponse.data,
                            offset = normalizedOffset,
                            searchQuery = normalizedSearch,
                            errorMessage = "Failed to load referral referrers"
                        )
                    } else if (!statementsResponse.success) {
                        // Referrers are stored, but statements and statementsTotal keep their
                        // previous values.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            settings = settingsResponse.data,
                            referrers = referrersResponse.data,
                            total = referrersResponse.total,
                            offset = normalizedOffset,
                            searchQuery = normalizedSearch,
                            errorMessage = "Failed to load referral payout statements"
                        )
                    } else {
                        // On full success the paging values come from the server's reply, not from
                        // the request. For example, a reply limit of 0 keeps the current limit,
                        // and the reply offset replaces normalizedOffset.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            settings = settingsResponse.data,
                            referrers = referrersResponse.data,
                            statements = statementsResponse.data,
                            total = referrersResponse.total,
                            limit = referrersResponse.limit.takeIf { it > 0 } ?: current.limit,
                            offset = referrersResponse.offset,
                            statementsTotal = statementsResponse.total,
                            searchQuery = normalizedSearch,
                            errorMessage = null
                        )
                    }
                } else {
                    // Settings failed, so settings, referrers and statements all keep what they
                    // held.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        searchQuery = normalizedSearch,
                        offset = normalizedOffset,
                        errorMessage = "Failed to load referral settings"
                    )
                }
            } catch (error: Throwable) {
                // The caught error is handled in a separate coroutine, which clears isLoading and
                // stores the message.
                handleError(error)
            }
        }
    }

    /**
     * This moves forward by one page; with offset 40 and limit 20 it asks for offset 60.
     * forceRefresh is set because the cache check would otherwise compare against the state from
     * before the move.
     */
    fun loadNextPage() {
        val current = _uiState.value
        if (current.isLoading || !current.hasMore) return
        load(
            searchQuery = current.searchQuery,
            offset = current.offset + current.limit,
            forceRefresh = true
        )
    }

    /**
     * Moving back is clamped at zero; with offset 10 and limit 20 it asks for offset 0 rather than
     * -10.
     */
    fun loadPreviousPage() {
        val current = _uiState.value
        if (current.isLoading || current.offset <= 0) return
        load(
            searchQuery = current.searchQuery,
            offset = (current.offset - current.limit).coerceAtLeast(0),
            forceRefresh = true
        )
    }

    /**
     * Only the enabled flag is sent. On success the settings object returned by the server
     * replaces the whole stored one.
     */
    fun updateProgramEnabled(enabled: Boolean) {
        val current = _uiState.value
        if (current.isSaving) return
        viewModelScope.launch {
            // Both messages are cleared first, so an old banner does not outlive a new save.
            _uiState.value = current.copy(isSaving = true, errorMessage = null, successMessage = null)
            try {
                val response = apiService.updateAdminReferralProgramSettings(
                    AdminReferralProgramSettingsRequest(enabled = enabled)
                )
                if (response.success && response.data != null) {
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        settings = response.data,
                        errorMessage = null,
                        successMessage = response.message ?: "Referral settings updated"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        errorMessage = response.message ?: "Failed to update referral settings"
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    /**
     * A detail already held for the same dealerId is reused unless force is true. Only the first
     * 100 rows are requested.
     */
    fun loadReferrerDetail(dealerId: String, force: Boolean = false) {
        val current = _uiState.value
        if (current.detailLoading) return
        if (!force && current.detail?.referrer?.id == dealerId) return
        viewModelScope.launch {
            // The previous detail stays in state while loading, until a success replaces it.
            _uiState.value = current.copy(detailLoading = true, detailError = null)
            try {
                val response = apiService.getAdminReferralReferrerDetail(
                    dealerId = dealerId,
                    limit = 100,
                    offset = 0
                )
                if (response.success && response.data != null) {
                    _uiState.value = _uiState.value.copy(
                        detailLoading = false,
                        detail = response.data,
                        detailError = null
                    )
                } else {
                    // A failure reply goes to detailError. A thrown error instead goes to
                    // errorMessage through handleError, which also clears detailLoading.
                    _uiState.value = _uiState.value.copy(
                        detailLoading = false,
                        detailError = response.message ?: "Failed to load referral detail"
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    /**
     * A note that is blank after trimming is sent as null, so "  " and null are treated the same.
     */
    fun createStatement(referrerUserId: String, periodStart: String, periodEnd: String, note: String? = null) {
        val current = _uiState.value
        if (current.statementCreateLoading) return
        viewModelScope.launch {
            _uiState.value = current.copy(statementCreateLoading = true, errorMessage = null, successMessage = null)
            try {
                val response = apiService.createAdminReferralStatement(
                    AdminReferralStatementCreateRequest(
                        referrerUserId = referrerUserId,
                        periodStart = periodStart,
                        periodEnd = periodEnd,
                        note = note?.trim()?.takeIf { it.isNotEmpty() }
                    )
                )
                if (response.success && response.data != null) {
                    // The first 20 statements are fetched again so the list includes the new one.
                    // If this reply is unsuccessful, the old list and total stay. If it throws,
                    // the catch path reports an error after the statement was already created.
                    val statements = apiService.getAdminReferralStatements(limit = 20, offset = 0)
                    // The created statement becomes statementDetail, so the detail view shows it
                    // straight away.
                    _uiState.value = _uiState.value.copy(
                        statementCreateLoading = false,
                        statementDetail = response.data,
                        statementDetailError = null,
                        statements = if (statements.success) statements.data else _uiState.value.statements,
                        statementsTotal = if (statements.success) statements.total else _uiState.value.statementsTotal,
                        errorMessage = null,
                        successMessage = response.message ?: "Referral payout statement created"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        statementCreateLoading = false,
                        errorMessage = response.message ?: "Failed to create referral statement"
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    /**
     * A statement already shown with the same id is not fetched again unless force is true. Only
     * the first 250 rows are requested.
     */
    fun loadStatementDetail(statementId: String, force: Boolean = false) {
        val current = _uiState.value
        if (current.statementDetailLoading) return
        if (!force && current.statementDetail?.statement?.id == statementId) return
        viewModelScope.launch {
            _uiState.value = current.copy(statementDetailLoading = true, statementDetailError = null)
            try {
                val response = apiService.getAdminReferralStatementDetail(
                    statementId = statementId,
                    limit = 250,
                    offset = 0
                )
                if (response.success && response.data != null) {
                    _uiState.value = _uiState.value.copy(
                        statementDetailLoading = false,
                        statementDetail = response.data,
                        statementDetailError = null
                    )
                } else {
                    // Failure replies set statementDetailError, while thrown errors set
                    // errorMessage through handleError.
                    _uiState.value = _uiState.value.copy(
                        statementDetailLoading = false,
                        statementDetailError = response.message ?: "Failed to load statement detail"
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    /**
     * The action string is passed through to the server unchanged; its accepted values are decided
     * there.
     */
    fun updateStatementStatus(statementId: String, action: String, note: String? = null) {
        val current = _uiState.value
        if (current.statementActionLoading) return
        viewModelScope.launch {
            _uiState.value = current.copy(statementActionLoading = true, errorMessage = null, successMessage = null)
            try {
                val response = apiService.updateAdminReferralStatementStatus(
                    statementId = statementId,
                    request = AdminReferralStatementStatusRequest(
                        action = action,
                        note = note?.trim()?.takeIf { it.isNotEmpty() }
                    )
                )
                if (response.success && response.data != null) {
                    // The list is refreshed as in createStatement, because a status change can
                    // alter a row in the first page.
                    val statements = apiService.getAdminReferralStatements(limit = 20, offset = 0)
                    _uiState.value = _uiState.value.copy(
                        statementActionLoading = false,
                        statementDetail = response.data,
                        statementDetailError = null,
                        statements = if (statements.success) statements.data else _uiState.value.statements,
                        statementsTotal = if (statements.success) statements.total else _uiState.value.statementsTotal,
                        errorMessage = null,
                        successMessage = response.message ?: "Referral payout statement updated"
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        statementActionLoading = false,
                        errorMessage = response.message ?: "Failed to update statement status"
                    )
                }
            } catch (error: Throwable) {
                handleError(error)
            }
        }
    }

    /**
     * The clear methods use update, which applies the change atomically to the latest value.
     */
    fun clearSuccessMessage() {
        _uiState.update { it.copy(successMessage = null) }
    }

    fun clearDetail() {
        _uiState.update { it.copy(detail = null, detailLoading = false, detailError = null) }
    }

    fun clearStatementDetail() {
        _uiState.update {
            it.copy(statementDetail = null, statementDetailLoading = false, statementDetailError = null)
        }
    }

    /**
     * Returns null on any failure. A non-2xx reply is thrown as an HttpException, so it takes the
     * same path as a network error, including the 401 sign-out. A missing body returns null
     * without setting any message.
     */
    suspend fun downloadStatementCsv(statementId: String): DealerLicenseDownloadData? {
        return try {
            val response = apiService.downloadAdminReferralStatementCsv(statementId)
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: return null
            // The header value "text/csv; charset=utf-8" becomes "text/csv"; without a
            // Content-Type header the type defaults to "text/csv".
            DealerLicenseDownloadData(
                fileName = extractDownloadedFileName(
                    response.headers()["Content-Disposition"],
                    prefix = "dealer-referral-statement",
                    recordId = statementId,
                    extension = "csv"
                ),
                mimeType = response.headers()["Content-Type"]?.substringBefore(';')?.trim() ?: "text/csv",
                bytes = body.bytes()
            )
        } catch (error: Throwable) {
            handleError(error)
            null
        }
    }

    // Downloads the statement CSV and opens it, reporting an open failure in the snackbar.
    suspend fun runReferralAction(statementId: String, context: Context, snackbarHostState: SnackbarHostState) =
        downloadStatementCsv(this, statementId, context, snackbarHostState)

    /**
     * Only the quoted filename="..." form is read, matched without regard to case. For example,
     * attachment; filename="s.csv" gives s.csv. An unquoted or filename*= header falls back to a
     * name such as dealer-referral-statement-42.csv.
     */
    private fun extractDownloadedFileName(
        contentDisposition: String?,
        prefix: String,
        recordId: String,
        extension: String
    ): String {
        val contentDispositionFileName = contentDisposition?.let { raw ->
            if (raw.isBlank()) return@let null
            val marker = "filename=\""
            val start = raw.indexOf(marker, ignoreCase = true)
            if (start < 0) return@let null
            val fileNameStart = start + marker.length
            val end = raw.indexOf('"', startIndex = fileNameStart)
            // This catches both a missing closing quote (end is -1) and empty quotes (end equals
            // fileNameStart).
            if (end <= fileNameStart) return@let null
            raw.substring(fileNameStart, end).trim().takeIf { it.isNotBlank() }
        }
        return contentDispositionFileName ?: "$prefix-$recordId.$extension"
    }

    /**
     * The AuthRepository call suspends, so it runs inside the coroutine that handleError launches.
     */
    private suspend fun handleUnauthorized() {
        authRepository.handleUnauthorized()
    }

    // Reports the failure in a separate coroutine so callers return right away.
    private fun handleError(throwable: Throwable) {
        viewModelScope.launch {
            val message = when (throwable) {
                is HttpException -> {
                    // On a 401 the repository is told first, then the session message is shown.
                    if (throwable.code() == 401) {
                        handleUnauthorized()
                        "Session expired. Please sign in again."
                    } else {
                        // For other HTTP errors, Retrofit's message() gives the status message of
                        // the response.
                        throwable.message()
                    }
                }
                is IOException -> "Network error. Please try again."
                else -> throwable.message ?: "Unexpected error"
            }
            // All six loading flags are reset whatever operation failed, so no spinner stays on.
            // detailError, statementDetailError and successMessage are left untouched.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                isSaving = false,
                statementCreateLoading = false,
                statementDetailLoading = false,
                statementActionLoading = false,
                detailLoading = false,
                errorMessage = message
            )
        }
    }
}

package com.rentador.android.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.session.SessionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    @ApplicationContext private val appContext: Context,
    sessionManager: SessionManager,
) : ViewModel() {

    companion object {
        private const val BILLING_POLL_INTERVAL_MS = 3_000L
        private const val BILLING_POLL_TIMEOUT_MS = 90_000L
    }

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    val isAuthenticated = authRepository.isAuthenticated
    val currentUser = authRepository.currentUser
    val sessionIdentity = authRepository.sessionIdentity

    private val _isProfileRefreshing = MutableStateFlow(false)
    val isProfileRefreshing: StateFlow<Boolean> = _isProfileRefreshing.asStateFlow()

    /**
     * tryEmit never suspends. One event can wait for a slow collector; while that slot is full,
     * further events are dropped.
     */
    private val _authEvents = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 1)
    val authEvents: SharedFlow<AuthEvent> = _authEvents.asSharedFlow()

    /**
     * Bumped by every restore and login. Each coroutine captures its value and ignores its result
     * once the value has moved on.
     */
    private var authActionGeneration = 0L
    private var sessionRestoreJob: Job? = null
    private var billingRefreshJob: Deferred<Unit>? = null
    private var billingRefreshSession: Long? = null
    private var billingHistoryOffset = 0
    private var billingPollingJob: Job? = null
    private var billingHistoryGeneration = 0L
    private var billingPendingTransactionId: String? = null
    private var lastLoginIdentifier: String? = null
    private var lastLoginPassword: String? = null
    private var lastLoginShouldSaveCredential = true
    private var sessionRestoreRetryPending = false

    init {
        restoreSession()
        viewModelScope.launch {
            sessionManager.sessionInvalidated.collect { invalidation ->
                if (!_uiState.value.isLoading) {
                    _uiState.value = _uiState.value.copy(
                        error = invalidation.message,
                    )
                    _authEvents.tryEmit(AuthEvent.SessionInvalidated(invalidation))
                }
            }
        }
    }

    private fun text(resId: Int, vararg args: Any): String =
        appContext.getString(resId, *args)

    private fun getBillingReturnUrl(): String {
        // Trailing slashes are trimmed so joining the path gives a single slash.
        val baseUrl = "https://app.example".trim().trimEnd('/')
        return "$baseUrl/web/profile.html?billingReturn=1"
    }

    private fun isForcePasswordChangeRequired(): Boolean =
        currentUser.value?.forcePasswordChange == true

    private fun clearBillingSnapshot(cancelRefresh: Boolean = true) {
        // Every clear bumps the billing generation, so a value captured before the clear no longer
        // matches it.
        billingHistoryGeneration += 1L
        billingHistoryOffset = 0
        // With cancelRefresh false, the running refresh is only detached, not stopped.
        if (cancelRefresh) {
            billingRefreshJob?.cancel()
        }
        billingRefreshJob = null
        billingRefreshSession = null
        stopBillingPolling()
        _uiState.value = _uiState.value.copy(
            billingLoadingMore = false,
            billingHasMore = false,
            billingTransactions = emptyList(),
            billingSummary = null,
            billingError = null,
            billingLoading = false,
            purchasingTierCode = null,
            grantingTransactionId = null,
            isCheckoutOpening = false,
            isPaymentProcessing = false,
            paymentMessage = null,
            paymentError = null,
            pendingTransactionId = null,
            pendingPayAction = null,
            pendingCheckoutUrl = null,
            pendingRetryTransactionId = null,
            paymentCompleted = false,
        )
    }

    private fun clearNotificationsSnapshot() {
        _uiState.value = _uiState.value.copy(
            notifications = emptyList(),
            isNotificationsLoading = false,
            isNotificationsLoadingMore = false,
            notificationError = null,
            notificationOffset = 0,
        )
    }

    fun retrySessionRestoreIfNeeded() {
        // 仅在上次会话恢复失败、仍未登录且不在加载中时重试。
        if (sessionRestoreRetryPending && !isAuthenticated.value && !_uiState.value.isLoading) {
            restoreSession()
        }
    }

    private fun restoreSession() {
        // 已有恢复任务在进行时不重复启动。
        if (sessionRestoreJob?.isActive == true) return
        // Cleared before each attempt and set again only if initializeSession fails, so a retry is
        // offered once per failure.
        sessionRestoreRetryPending = false
        clearAccountSnapshot()
        // Account state is cleared before the generation bump, so no earlier session's data
        // survives into this attempt.
        authActionGeneration++
        val generation = authActionGeneration
        sessionRestoreJob = viewModelScope.launch {
            val result = authRepository.initializeSession()
            // A login or a newer restore bumps the generation while initializeSession runs; this
            // stale result is then dropped so it cannot overwrite the newer state.
            if (generation != authActionGeneration) return@launch

            sessionRestoreRetryPending = result.isFailure
            _uiState.value = _uiState.value.copy(
                error = result.exceptionOrNull()?.let { formatLoginError(it) },
            )
            if (!authRepository.isAuthenticated.value) return@launch
            billingPendingTransactionId = authRepository.getPendingBillingTransactionId()
            refreshBillingInternal(showLoading = false)
            refreshNotificationsInternal(showLoading = false)
            // While a forced password change is pending, payment polling is not resumed.
            if (isForcePasswordChangeRequired()) return@launch
            val pendingId = billingPendingTransactionId
            // The marker is kept only if the transaction is still in the freshly loaded list;
            // otherwise it is treated as finished and cleared.
            if (!pendingId.isNullOrBlank() &&
                _uiState.value.billingTransactions.any { it.id == billingPendingTransactionId }
            ) {
                // 待处理交易仍在账单列表中时继续轮询支付结果。
                _uiState.value = _uiState.value.copy(
                    isPaymentProcessing = true,
                    paymentMessage = null,
                    paymentError = null,
                )
                startBillingPolling()
            } else if (!pendingId.isNullOrBlank()) {
                // 否则清除持久化的待处理交易标记。
                clearPendingBillingTransactionMarker()
                _uiState.value = _uiState.value.copy(isPaymentProcessing = false)
            }
        }
    }

    fun login(identifier: String, password: String, saveCredential: Boolean = true) {
        // Cancel any restore first so its result cannot land after this login's result.
        sessionRestoreJob?.cancel()
        sessionRestoreRetryPending = false
        clearAccountSnapshot()
        authActionGeneration++
        val generation = authActionGeneration
        viewModelScope.launch {
            // isLoading also suppresses session-invalidation errors until this login finishes.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, registerSuccess = false)
            lastLoginIdentifier = identifier
            lastLoginPassword = password
            lastLoginShouldSaveCredential = saveCredential
            authRepository.login(identifier, password).fold(
                onSuccess = { response ->
                    if (generation != authActionGeneration) return@launch
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = if (response.success) null else response.message,
                        registerSuccess = false,
                    )
                    if (response.success) {
                        // Accounts that must change their password get an empty billing state
                        // instead of a billing load.
                        if (isForcePasswordChangeRequired()) {
                            clearBillingSnapshot()
                        } else {
                            refreshBilling(showLoading = false)
                        }
                        refreshNotifications(showLoading = false)
                        emitLoginSuccessIfReady()
                    }
                },
                onFailure = { e ->
                    if (generation != authActionGeneration) return@launch
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = formatLoginError(e),
                        registerSuccess = false,
                    )
                },
            )
        }
    }

}

/*
 * Holds the sign-in session, profile, notification and subscription-billing state for the UI in
 * one AuthUiState flow, and drives each part through AuthRepository calls run in viewModelScope.
 * Session restore, login, logout and unauthorized handling each wipe the account snapshot and bump
 * authActionGeneration, so an older coroutine drops its result. Billing reads go through
 * refreshBillingInternal, which lets callers share one running readBillingSnapshot per session,
 * while billingHistoryGeneration and the session identity discard stale snapshots and history
 * pages. Starting a Stripe or USDT payment records billingPendingTransactionId and starts a poll
 * loop. The loop refreshes billing every few seconds until the pending id disappears, the server
 * confirms the subscription, the payment reaches a terminal status or, for non-USDT payments, 90
 * seconds pass. Notification actions update the list at once and reload it when the server call
 * fails or refuses.
 */
package com.rentador.android.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.R
import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingStripeCheckoutSessionData
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.model.BillingUsdtPendingConflictData
import com.rentador.android.data.model.DealerRegistrationFieldErrors
import com.rentador.android.data.model.User
import com.rentador.android.data.model.UserRole
import com.rentador.android.data.network.DealerLicenseFileRequest
import com.rentador.android.data.network.DealerLicenseResubmissionRequest
import com.rentador.android.data.network.DealerRegistrationRequest
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.data.repository.SessionTokenSnapshot
import com.rentador.android.session.SessionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import javax.inject.Inject
import javax.net.ssl.SSLHandshakeException
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

class AuthViewModel @Inject constructor(
    internal val authRepository: AuthRepository,
    @ApplicationContext private val appContext: Context,
    sessionManager: SessionManager,
) : ViewModel() {

    companion object {
        private const val BILLING_POLL_INTERVAL_MS = 3_000L
        private const val BILLING_POLL_TIMEOUT_MS = 90_000L
    }

    /**
     * Every writer replaces the whole state with a copy of the latest value, so any field not
     * named in a copy keeps its current contents.
     */
    internal val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    /**
     * Sign-in flag, signed-in user and session identity come straight from the repository and are
     * only read here; sessionIdentity tags billing requests so results from another session are
     * dropped.
     */
    val isAuthenticated = authRepository.isAuthenticated
    val currentUser = authRepository.currentUser
    val sessionIdentity = authRepository.sessionIdentity

    private val _isProfileRefreshing = MutableStateFlow(false)
    val isProfileRefreshing: StateFlow<Boolean> = _isProfileRefreshing.asStateFlow()

    /**
     * One extra buffer slot lets tryEmit in the invalidation collector succeed without suspending;
     * an event is lost when no collector is listening or the slot is still full.
     */
    private val _authEvents = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 1)
    val authEvents: SharedFlow<AuthEvent> = _authEvents.asSharedFlow()

    /**
     * Bumped by restoreSession, login, logout and handleUnauthorized; each of their coroutines
     * keeps the value it saw and drops its result if another auth action has bumped it since.
     */
    private var authActionGeneration = 0L
    private var sessionRestoreJob: Job? = null
    /**
     * The running billing read that refreshBillingInternal callers share, and the sessionIdentity
     * value it was started for; a caller from another session never joins it.
     */
    private var billingRefreshJob: Deferred<Unit>? = null
    private var billingRefreshSession: Long? = null
    /**
     * Count of transactions already loaded; the first page sets it and loadMoreBillingHistory uses
     * it as the next offset, then adds the page size.
     */
    private var billingHistoryOffset = 0
    private var billingPollingJob: Job? = null
    /**
     * Bumped by each snapshot read and by clearBillingSnapshot; a snapshot or history page whose
     * captured value no longer matches is discarded.
     */
    private var billingHistoryGeneration = 0L

    /**
     * Id of the payment the poll loop waits for; restoreSession loads it from the repository and
     * clearPendingBillingTransactionMarker clears both the stored and the in-memory copy.
     */
    internal var billingPendingTransactionId: String? = null
    /**
     * Login inputs kept between login and emitLoginSuccessIfReady, which turns them into a
     * SaveCredential event and then resets all three.
     */
    private var lastLoginIdentifier: String? = null
    private var lastLoginPassword: String? = null
    private var lastLoginShouldSaveCredential = true
    /**
     * Set when initializeSession failed, so retrySessionRestoreIfNeeded may run the restore again;
     * every new auth action resets it.
     */
    private var sessionRestoreRetryPending = false
    /**
     * Job of the latest refreshNotifications call, used to skip or cancel overlapping reloads.
     */
    private var notificationsRefreshJob: Job? = null

    /**
     * The restore starts first so its generation is set before any user action; both collectors
     * then run for the life of viewModelScope.
     */
    init {
        restoreSession()
        viewModelScope.launch { SessionExpiryWatcher(sessionManager, this@AuthViewModel).watch() }
        viewModelScope.launch {
            // An invalidation arriving while a login is in progress (isLoading) is ignored, so it
            // cannot overwrite that login's own result or error.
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

    /**
     * Messages are resolved from the application context, the only Context this class holds.
     */
    private fun text(resId: Int, vararg args: Any): String =
        appContext.getString(resId, *args)

    /**
     * Trailing slashes on the base URL are trimmed before the profile path and the billingReturn
     * flag are appended, so the path never gets a double slash.
     */
    private fun getBillingReturnUrl(): String {
        val baseUrl = com.rentador.android.data.network.ApiConfig.BASE_URL.trim().trimEnd('/')
        return "$baseUrl/web/profile.html?billingReturn=1"
    }

    /**
     * False when no user is loaded, so an unknown user is treated as not forced to change
     * password.
     */
    private fun isForcePasswordChangeRequired(): Boolean =
        currentUser.value?.forcePasswordChange == true

    /**
     * cancelRefresh is false when readBillingSnapshot, which normally runs inside
     * billingRefreshJob, calls this, since cancelling that job would cancel the running caller.
     * The generation bump makes any snapshot read or history page in flight discard its result.
     */
    private fun clearBillingSnapshot(cancelRefresh: Boolean = true) {
        billingHistoryGeneration += 1L
        billingHistoryOffset = 0
        if (cancelRefresh) {
            billingRefreshJob?.cancel()
        }
        billingRefreshJob = null
        billingRefreshSession = null
        stopBillingPolling()
        // Billing config, selected plan, USDT invoice, conflict and dialog fields are not reset
        // here; only subscription, history and payment progress are wiped.
        _uiState.value = _uiState.value.copy(
            billingHistoryLoading = false,
            billingHistoryMore = false,
            billingTransactions = emptyList(),
            billingSubscription = null,
            billingError = null,
            billingLoading = false,
            purchasingTierCode = null,
            grantingTransactionId = null,
            billingActionLoading = false,
            billingProcessing = false,
            billingInfo = null,
            paymentError = null,
            pendingTransactionId = null,
            pendingPayAction = null,
            billingCheckoutUrl = null,
            pendingRetryTransactionId = null,
            paymentCompleted = false,
        )
    }

    /**
     * Clears the list, paging offset and error; notificationsUnreadCount is left unchanged here.
     */
    private fun clearNotificationsSnapshot() {
        _uiState.value = _uiState.value.copy(
            notificationsItems = emptyList(),
            notificationsLoading = false,
            isNotificationsLoadingMore = false,
            notificationsError = null,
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
        // Clearing and bumping the generation before the launch means a login or logout started
        // during initializeSession makes the check after it return early.
        sessionRestoreRetryPending = false
        clearAccountSnapshot()
        authActionGeneration++
        val generation = authActionGeneration
        sessionRestoreJob = viewModelScope.launch {
            val result = authRepository.initializeSession()
            if (generation != authActionGeneration) return@launch

            // A failed restore sets the retry flag and shows the formatted error; a successful one
            // clears both.
            sessionRestoreRetryPending = result.isFailure
            _uiState.value = _uiState.value.copy(
                error = result.exceptionOrNull()?.let { formatLoginError(it) },
            )
            if (!authRepository.isAuthenticated.value) return@launch
            // The stored pending id is loaded before the billing refresh, because
            // resolveUsdtInvoiceState and resolveUsdtPendingConflict inside that refresh read it.
            billingPendingTransactionId = authRepository.getPendingBillingTransactionId()
            refreshBillingInternal(showLoading = false)
            refreshNotificationsInternal(showLoading = false)
            // A user forced to change password gets no payment polling; the refresh above already
            // cleared their billing snapshot.
            if (isForcePasswordChangeRequired()) return@launch
            val pendingId = billingPendingTransactionId
            // Polling resumes only if the loaded transactions contain the pending id; otherwise
            // the stored marker is dropped and processing is switched off.
            if (!pendingId.isNullOrBlank() &&
                _uiState.value.billingTransactions.any { it.id == billingPendingTransactionId }
            ) {
                // 待处理交易仍在账单列表中时继续轮询支付结果。
                _uiState.value = _uiState.value.copy(
                    billingProcessing = true,
                    billingInfo = null,
                    paymentError = null,
                )
                startBillingPolling()
            } else if (!pendingId.isNullOrBlank()) {
                // 否则清除持久化的待处理交易标记。
                clearPendingBillingTransactionMarker()
                _uiState.value = _uiState.value.copy(billingProcessing = false)
            }
        }
    }

    fun login(identifier: String, password: String, saveCredential: Boolean = true) {
        // Cancelling the restore and bumping the generation first means neither a late
        // initializeSession nor an earlier login can overwrite this login's state.
        sessionRestoreJob?.cancel()
        sessionRestoreRetryPending = false
        clearAccountSnapshot()
        authActionGeneration++
        val generation = authActionGeneration
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null, registerSuccess = false)
            // Credentials are held only until emitLoginSuccessIfReady consumes them after a
            // successful response.
            lastLoginIdentifier = identifier
            lastLoginPassword = password
            lastLoginShouldSaveCredential = saveCredential
            // A response with success false still completes normally: its message becomes the
            // error and no billing or notifications are loaded.
            authRepository.login(identifier, password).fold(
                onSuccess = { response ->
                    if (generation != authActionGeneration) return@launch
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = if (response.success) null else response.message,
                        registerSuccess = false,
                    )
                    if (response.success) {
                        // A forced password change hides billing; otherwise billing and
                        // notifications load in the background without a spinner while the
                        // credential event is emitted.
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

    fun logout() {
        // Stop any in-flight session restore before clearing local auth.
        sessionRestoreJob?.cancel()
        sessionRestoreRetryPending = false

        // Clear the local account state right away; once the server logout returns,
        // clear the remaining state unless another auth action has started since.
        clearAccountSnapshot()

        // Pre-increment gives the coroutine the new generation, so an auth action started before
        // authRepository.logout returns keeps its own state.
        val generation = ++authActionGeneration
        viewModelScope.launch {
            authRepository.logout()
            if (generation != authActionGeneration) return@launch
            // Once the server call returns, the stored pending payment id is cleared and billing
            // and notifications are wiped again, so nothing written while the call was pending
            // survives.
            authRepository.clearPendingBillingTransactionId()
            billingPendingTransactionId = null
            _uiState.value = _uiState.value.copy(
                isAuthenticated = false,
                error = null,
                isLoading = false
            )
            clearBillingSnapshot()
            clearNotificationsSnapshot()
        }
    }

    fun refreshProfile() {
        viewModelScope.launch {
            _isProfileRefreshing.value = true
            // A failed profile fetch sets the general error but billing and notifications still
            // refresh; afterMutation forces a fresh billing read instead of joining one in flight.
            authRepository.getProfile().onFailure { error ->
                _uiState.value = _uiState.value.copy(error = error.message ?: text(R.string.auth_vm_error_refresh_profile_failed))
            }
            if (isForcePasswordChangeRequired()) {
                clearBillingSnapshot()
            } else {
                refreshBilling(showLoading = false, afterMutation = true)
            }
            refreshNotifications(showLoading = false)
            // The flag covers only the profile fetch: refreshBilling and refreshNotifications
            // launch their own coroutines and are not awaited.
            _isProfileRefreshing.value = false
        }
    }

    /**
     * Runs at the start of every auth change: wipes billing (cancelling its refresh and polling),
     * notifications and the pending id, and marks the UI signed out until new data arrives.
     */
    private fun clearAccountSnapshot() {
        clearBillingSnapshot()
        clearNotificationsSnapshot()
        billingPendingTransactionId = null
        _isProfileRefreshing.value = false
        _uiState.value = _uiState.value.copy(
            isAuthenticated = false,
            isViewer = false,
            user = null,
            profile = null
        )
    }

    /**
     * A forced refresh never joins a refresh already running; it starts a fresh read, as after a
     * mutation.
     */
    fun refreshBilling(showLoading: Boolean = true, afterMutation: Boolean = false, force: Boolean = false) {
        // force is folded into afterMutation, the only flag refreshBillingInternal reads.
        viewModelScope.launch { refreshBillingInternal(showLoading, afterMutation || force) }
    }

    /**
     * Clears only messages and redirect markers; payment progress and polling are untouched.
     */
    fun clearBillingState() {
        _uiState.value = _uiState.value.copy(
            billingError = null,
            billingInfo = null,
            billingActiveRedirectCheckoutTransactionId = null,
            billingPendingTransactionId = null
        )
    }

    fun clearNotificationsError() {
        _uiState.value = _uiState.value.copy(notificationsError = null)
    }

    /**
     * Without force, a refresh already running is left to finish and no second one starts. With
     * force, the running one is cancelled and a new one started, so the newest read lands last.
     */
    fun refreshNotifications(showLoading: Boolean = true, force: Boolean = false) {
        if (!force && notificationsRefreshJob?.isActive == true) return
        // Reached only with force or when no reload is active, so the cancel matters only for
        // forced calls.
        notificationsRefreshJob?.cancel()
        notificationsRefreshJob = viewModelScope.launch { refreshNotificationsInternal(showLoading) }
    }

    fun markNotificationRead(notificationId: String) {
        val safeId = notificationId.trim()
        if (safeId.isBlank()) return

        val currentState = _uiState.value
        val currentItems = currentState.notificationsItems
        // Ids not in the current list are ignored, so a repeated tap after the item is gone sends
        // no request.
        if (!currentItems.any { it.id == safeId }) return

        // The item disappears and the unread count drops by one before the server answers, clamped
        // so 0 stays 0.
        _uiState.value = currentState.copy(
            notificationsItems = currentItems.filterNot { it.id == safeId },
            notificationsUnreadCount = (currentState.notificationsUnreadCount - 1).coerceAtLeast(0),
            notificationsError = null
        )

        viewModelScope.launch {
            authRepository.markNotificationRead(safeId)
                .onSuccess { response ->
                    if (!response.success) {
                        // The list is reloaded before the error is set, because
                        // refreshNotificationsInternal writes notificationsError itself and would
                        // otherwise replace this message.
                        refreshNotificationsInternal(showLoading = false)
                        _uiState.value = _uiState.value.copy(
                            notificationsError = response.message ?: text(R.string.profile_notifications_read_failed)
                        )
                    }
                }
                .onFailure { error ->
                    refreshNotificationsInternal(showLoading = false)
                    _uiState.value = _uiState.value.copy(
                        notificationsError = formatServerError(error, text(R.string.profile_notifications_read_failed))
                    )
                }
        }
    }

    fun dismissNotification(notificationId: String) {
        val normalizedId = notificationId.trim()
        if (normalizedId.isBlank()) return
        val current = _uiState.value
        if (current.notificationsItems.none { it.id == normalizedId }) return

        // Remove the item locally before the server confirms; a failure reloads the list.
        val nextItems = current.notificationsItems.filterNot { it.id == normalizedId }
        // Same pattern as markNotificationRead: the count drops by one with a floor of 0, and on
        // failure the error is written after the reload so the reload cannot erase it.
        _uiState.value = current.copy(
            notificationsError = null,
            notificationsUnreadCount = (current.notificationsUnreadCount - 1).coerceAtLeast(0),
            notificationsItems = nextItems
        )

        viewModelScope.launch {
            authRepository.dismissNotification(normalizedId)
                .onSuccess { response ->
                    if (!response.success) {
                        refreshNotificationsInternal(showLoading = false)
                        _uiState.value = _uiState.value.copy(
                            notificationsError = response.message
                                ?: text(R.string.profile_notifications_dismiss_failed)
                        )
                    }
                }
                .onFailure { throwable ->
                    refreshNotificationsInternal(showLoading = false)
                    _uiState.value = _uiState.value.copy(
                        notificationsError = formatServerError(
                            throwable,
                            text(R.string.profile_notifications_dismiss_failed)
                        )
                    )
                }
        }
    }

    fun markAllNotificationsRead() {
        val current = _uiState.value
        // Nothing happens when the badge is 0 and the list empty; otherwise both are cleared at
        // once and notificationsActionLoading stays set until the call ends.
        if (current.notificationsUnreadCount == 0 && current.notificationsItems.isEmpty()) {
            return
        }

        _uiState.value = current.copy(
            notificationsError = null,
            notificationsUnreadCount = 0,
            notificationsItems = emptyList(),
            notificationsActionLoading = true
        )

        viewModelScope.launch {
            authRepository.markAllNotificationsRead()
                .onSuccess { response ->
                    if (!response.success) {
                        refreshNotificationsInternal(showLoading = false)
                        _uiState.value = _uiState.value.copy(
                            notificationsError = response.message
                                ?: text(R.string.profile_notifications_mark_all_failed)
                        )
                    }
                    // Cleared on every success; after a refused response the reload above has
                    // already set it false as well.
                    _uiState.value = _uiState.value.copy(notificationsActionLoading = false)
                }
                .onFailure { throwable ->
                    refreshNotificationsInternal(showLoading = false)
                    _uiState.value = _uiState.value.copy(
                        notificationsActionLoading = false,
                        notificationsError = formatServerError(
                            throwable,
                            text(R.string.profile_notifications_mark_all_failed)
                        )
                    )
                }
        }
    }

    /**
     * Only hides the dialog; the invoice and any polling stay, so openUsdtInvoiceFromTransaction
     * can show it again.
     */
    fun dismissUsdtInvoice() {
        _uiState.value = _uiState.value.copy(
            showUsdtInvoiceDialog = false
        )
    }

    fun cancelPendingUsdtInvoiceConflict() {
        // Only the invoice of the current plan conflict can be cancelled here; with no conflict or
        // a blank id nothing happens.
        val invoiceId = _uiState.value.billingPendingUsdtConflict
            ?.existingInvoice
            ?.id
            ?.trim()
            .orEmpty()
        if (invoiceId.isBlank()) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                billingActionLoading = true,
                billingError = null,
                billingInfo = null
            )

            authRepository.cancelUsdtInvoice(invoiceId)
                .onSuccess { response ->
                    if (!response.success) {
                        _uiState.value = _uiState.value.copy(
                            billingActionLoading = false,
                            billingError = response.message
                                ?: text(R.string.auth_vm_error_cancel_usdt_invoice_failed)
                        )
                        return@launch
                    }

                    // The pending marker is dropped only if it points at the cancelled invoice,
                    // which also ends a poll loop still watching it on its next pass, since that
                    // loop exits on a blank pending id.
                    if (billingPendingTransactionId?.trim().orEmpty() == invoiceId) {
                        clearPendingBillingTransactionMarker()
                    }
                    // Billing is re-read as a post-mutation refresh so the cancelled status comes
                    // from a fresh request, then the invoice, conflict and dialog are cleared.
                    refreshBillingInternal(showLoading = false, afterMutation = true)
                    _uiState.value = _uiState.value.copy(
                        billingActionLoading = false,
                        isBillingUsdtInvoiceCreating = false,
                        billingUsdtInvoice = null,
                        billingPendingUsdtConflict = null,
                        showUsdtInvoiceDialog = false,
                        billingInfo = text(R.string.auth_vm_usdt_invoice_canceled),
                        billingError = null
                    )
                }
                .onFailure { throwable ->
                    _uiState.value = _uiState.value.copy(
                        billingActionLoading = false,
                        billingError = formatServerError(
                            throwable,
                            text(R.string.auth_vm_error_cancel_usdt_invoice_failed)
                        )
                    )
                }
        }
    }

    fun openUsdtInvoiceFromTransaction(transactionId: String) {
        val normalizedId = transactionId.trim()
        if (normalizedId.isBlank()) return
        val current = _uiState.value
        // Only a USDT TRC20 transaction from the loaded list qualifies; case and surrounding
        // spaces in the provider are ignored.
        val transaction = current.billingTransactions.firstOrNull { item ->
            item.id == normalizedId &&
                item.provider.trim().lowercase(Locale.ROOT) == "usdt_trc20"
        } ?: return

        // Terminal statuses open nothing; any other status, including an unknown one, shows the
        // invoice dialog.
        when (transaction.status.trim().lowercase(Locale.ROOT)) {
            "paid", "expired", "canceled", "refunded", "failed" -> return
        }

        // Fields missing from the transaction are filled from the invoice already in state, e.g. a
        // transaction without an address reuses the shown invoice's address and its QR payload.
        val invoice = buildUsdtInvoiceFromTransaction(
            transaction = transaction,
            fallback = current.billingUsdtInvoice
        )

        _uiState.value = current.copy(
            billingUsdtInvoice = invoice,
            showUsdtInvoiceDialog = true
        )
    }

    fun consumeBillingNavigation() {
        _uiState.value = _uiState.value.copy(
            shouldOpenBillingSection = null,
            billingOpenTransactionId = null
        )
    }

    fun selectBillingPlan(planCode: String) {
        val normalizedCode = planCode.trim().lowercase()
        if (normalizedCode.isBlank()) return

        val currentState = _uiState.value
        // Plan codes match ignoring case and surrounding spaces; a code not in the loaded config
        // is ignored.
        val selectedPlan = currentState.billingConfig?.plans?.firstOrNull {
            it.code.trim().lowercase() == normalizedCode
        } ?: return

        // Choosing a plan clears billing messages and recomputes whether the pending USDT invoice
        // belongs to another plan.
        _uiState.value = currentState.copy(
            billingSelectedPlan = selectedPlan,
            billingError = null,
            billingInfo = null,
            billingPendingUsdtConflict = resolveUsdtPendingConflict(
                selectedPlan = selectedPlan,
                transactions = currentState.billingTransactions,
                existingInvoice = currentState.billingUsdtInvoice,
            ),
        )
    }

    // ==================== 支付流程 ====================

    private enum class BillingPaymentRail { STRIPE, USDT }

    fun startSubscriptionPaymentStripe() {
        startSubscriptionPayment(BillingPaymentRail.STRIPE)
    }

    fun startSubscriptionPaymentUsdt() {
        startSubscriptionPayment(BillingPaymentRail.USDT)
    }

    private fun startSubscriptionPayment(targetRail: BillingPaymentRail) {
        viewModelScope.launch {
            val latest = _uiState.value
            val config = latest.billingConfig
            // The plan charged is the selected one if still in config, else the subscription's
            // plan, else the first plan, in the order resolvePreferredPlan checks them.
            val selectedPlan = resolvePreferredPlan(
                config = config,
                subscription = latest.billingSubscription,
                preferredPlanCode = latest.billingSelectedPlan?.code,
            )
            if (config == null || selectedPlan == null) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_billing_plan_not_configured),
                )
                return@launch
            }

            // A rail counts only when enabled globally and configured for this plan, e.g. USDT
            // switched on but usdtConfigured false for the plan leaves USDT off.
            val stripeEnabled = config.methods.stripe.enabled && selectedPlan.stripeConfigured
            val usdtEnabled = config.methods.usdt.enabled && selectedPlan.usdtConfigured
            // Checks go from general to specific: no rail at all, then the requested rail missing,
            // each with its own message.
            if (!stripeEnabled && !usdtEnabled) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_payment_method_not_configured),
                )
                return@launch
            }

            if (targetRail == BillingPaymentRail.STRIPE && !stripeEnabled) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_stripe_not_configured),
                )
                return@launch
            }

            if (targetRail == BillingPaymentRail.USDT && !usdtEnabled) {
                _uiState.value = _uiState.value.copy(
                    billingError = text(R.string.auth_vm_error_usdt_not_configured),
                )
                return@launch
            }

            _uiState.value = _uiState.value.copy(
                billingLoading = true,
                billingInfo = null,
                billingError = null,
                billingSelectedPlan = selectedPlan,
            )
            when (targetRail) {
                BillingPaymentRail.USDT -> {
                    val invoiceResult = authRepository.createUsdtInvoice(selectedPlan.code)
                    invoiceResult.onSuccess { response ->
                        if (!response.success) {
                            // A pending invoice for another plan is not shown as an error:
                            // applyPendingUsdtConflict displays the existing invoice and resets
                            // billingLoading itself.
                            if (
                                response.code == "USDT_PENDING_INVOICE_PLAN_MISMATCH" &&
                                response.pendingConflict?.existingInvoice != null
                            ) {
                                response.pendingConflict?.let(::applyPendingUsdtConflict)
                                return@launch
                            }

                            val errorMessage = response.message
                                ?: text(R.string.auth_vm_error_create_invoice_failed)
                            // The text is matched case-insensitively; the extra update runs in its
                            // own coroutine while the error below is set right away.
                            if (errorMessage.lowercase().contains("too many pending usdt invoices")) {
                                viewModelScope.launch { notifyTooManyPendingInvoices(errorMessage) }
                            }
                            _uiState.value = _uiState.value.copy(
                                billingError = errorMessage,
                                billingLoading = false,
                            )
                            return@launch
                        }
                        val usdtInvoice = response.data ?: run {
                            _uiState.value = _uiState.value.copy(
                                billingError = text(R.string.auth_vm_error_usdt_invoice_empty),
                                billingLoading = false,
                            )
                            return@launch
                        }
                        // The new invoice becomes the pending id before polling starts, so the
                        // loop in startBillingPolling has something to wait for.
                        billingPendingTransactionId = usdtInvoice.id
                        viewModelScope.launch { watchUsdtInvoice(usdtInvoice) }
                        // A missing or blank qrPayload from the server is rebuilt from the invoice
                        // address and amount.
                        _uiState.value = _uiState.value.copy(
                            billingLoading = false,
                            billingProcessing = true,
                            billingInfo = null,
                            billingUsdtInvoice = usdtInvoice.copy(
                                qrPayload = if (usdtInvoice.qrPayload.isNullOrBlank()) {
                                    buildUsdtQrPayload(usdtInvoice.toAddress, usdtInvoice.amount)
                                } else {
                                    usdtInvoice.qrPayload
                                } ?: buildUsdtQrPayload(usdtInvoice.toAddress, usdtInvoice.amount),
                            ),
                            billingPendingUsdtConflict = null,
                            showUsdtInvoiceDialog = true,
                        )
                        // refreshBilling launches a separate post-mutation read, and
                        // startBillingPolling performs its own refresh before its first check.
                        refreshBilling(showLoading = false, afterMutation = true)
                        startBillingPolling()
                    }.onFailure {
                        val errorMessage = formatServerError(it, text(R.string.auth_vm_error_create_usdt_invoice_failed))
                        if (errorMessage.lowercase().contains("too many pending usdt invoices")) {
                            viewModelScope.launch { notifyTooManyPendingInvoicesError(errorMessage) }
                        }
                        _uiState.value = _uiState.value.copy(
                            billingError = errorMessage,
                            billingLoading = false,
                        )
                    }
                }
                BillingPaymentRail.STRIPE -> {
                    // The same return URL is passed for both return arguments of the checkout
                    // session.
                    val returnUrl = getBillingReturnUrl()
                    val stripeResult = authRepository.createStripeCheckoutSession(selectedPlan.code, returnUrl, returnUrl)
                    stripeResult.onSuccess { response ->
                        if (!response.success) {
                            _uiState.value = _uiState.value.copy(
                                billingError = response.message ?: text(R.string.auth_vm_error_start_checkout_failed),
                                billingLoading = false,
                            )
                            return@launch
                        }
                        val checkoutData = response.data
                        val checkoutUrl = checkoutData?.checkoutUrl
                        if (checkoutData == null || checkoutUrl.isNullOrBlank()) {
                            _uiState.value = _uiState.value.copy(
                                billingError = text(R.string.auth_vm_error_checkout_url_missing),
                                billingLoading = false,
                            )
                            return@launch
                        }
                        // This id is what the poll loop compares with
                        // subscription.lastTransactionId to confirm payment.
                        billingPendingTransactionId = checkoutData.transactionId
                        viewModelScope.launch { watchStripeCheckout(checkoutData) }
                        // The checkout URL is left in state for the UI; polling runs meanwhile
                        // and, for a non-USDT payment, gives up after 90 seconds.
                        _uiState.value = _uiState.value.copy(
                            billingLoading = false,
                            billingProcessing = true,
                            billingCheckoutUrl = checkoutUrl,
                        )
                        startBillingPolling()
                    }.onFailure {
                        _uiState.value = _uiState.value.copy(
                            billingError = formatServerError(it, text(R.string.auth_vm_error_start_checkout_failed)),
                            billingLoading = false,
                        )
                    }
                }
            }
        }
    }
    // Stores the new USDT invoice as the pending payment, so a restored session resumes it.
    private suspend fun watchUsdtInvoice(invoice: BillingUsdtInvoiceData) =
        PendingBillingInvoiceSaver(this, invoice).run()

    // Stores the Stripe checkout transaction as the pending payment, so a restored session resumes it.
    private suspend fun watchStripeCheckout(checkout: BillingStripeCheckoutSessionData) =
        PendingBillingSaver(this, checkout).run()

    // The server refused a new invoice: the pending USDT invoice is shown again with its message.
    private suspend fun notifyTooManyPendingInvoices(message: String) =
        PendingUsdtInvoiceMessageUpdate(this, message).run()

    /**
     * Used on the failed-call path, while notifyTooManyPendingInvoices handles a refused response.
     */
    private suspend fun notifyTooManyPendingInvoicesError(formattedError: String) =
        PendingUsdtInvoiceErrorUpdate(this, formattedError).run()

    fun openSubscriptionManagement() {
        viewModelScope.launch {
            val config = _uiState.value.billingConfig
            if (config == null) {
                _uiState.value = _uiState.value.copy(billingError = text(R.string.auth_vm_error_billing_not_loaded))
                return@launch
            }
            // Without Stripe there is no portal to open, so the user gets an info message instead
            // of an error.
            if (!config.methods.stripe.enabled) {
                _uiState.value = _uiState.value.copy(billingInfo = text(R.string.auth_vm_info_use_renew_now))
                return@launch
            }
            _uiState.value = _uiState.value.copy(billingActionLoading = true, billingError = null, billingInfo = null)
            authRepository.createStripePortalSession(returnUrl = getBillingReturnUrl())
                .onSuccess { response ->
                    if (!response.success) {
                        _uiState.value = _uiState.value.copy(billingError = response.message ?: text(R.string.auth_vm_error_open_billing_portal_failed), billingActionLoading = false)
                    } else {
                        val url = response.data?.portalUrl
                        if (url.isNullOrBlank()) {
                            _uiState.value = _uiState.value.copy(billingError = text(R.string.auth_vm_error_billing_portal_url_missing), billingActionLoading = false)
                        } else {
                            // The UI consumes this URL to open the billing portal externally.
                            _uiState.value = _uiState.value.copy(
                                billingActionLoading = false,
                                billingPortalUrl = url
                            )
                        }
                    }
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        billingError = formatServerError(
                            error,
                            text(R.string.auth_vm_error_open_billing_portal_failed)
                        ),
                        billingActionLoading = false
                    )
                }
        }
    }

    /**
     * Also resets sessionExpired, which handleUnauthorized sets.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null, sessionExpired = false)
    }

    fun clearPasswordChangeState() {
        _uiState.value = _uiState.value.copy(
            passwordChangeError = null,
            passwordChangeSuccess = null
        )
    }

    fun changePassword(currentPassword: String, newPassword: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                passwordChangeLoading = true,
                passwordChangeError = null,
                passwordChangeSuccess = null
            )
            authRepository.changePassword(
                currentPassword = currentPassword,
                newPassword = newPassword
            ).onSuccess { response ->
                if (!response.success) {
                    _uiState.value = _uiState.value.copy(
                        passwordChangeLoading = false,
                        passwordChangeError = response.message ?: text(R.string.auth_vm_error_change_password_failed),
                        passwordChangeSuccess = null
                    )
                    return@onSuccess
                }
                // When the response carries no user, the profile is fetched before the
                // force-change check below reads currentUser.
                if (response.user == null) {
                    authRepository.getProfile()
                }
                if (isForcePasswordChangeRequired()) {
                    clearBillingSnapshot()
                } else {
                    // Billing reloads only once the user is no longer forced to change password;
                    // the refresh is awaited, so passwordChangeSuccess is set after it finishes.
                    refreshBillingInternal(false)
                }
                _uiState.value = _uiState.value.copy(
                    passwordChangeLoading = false,
                    passwordChangeSuccess = text(R.string.auth_vm_password_changed_success),
                    passwordChangeError = null
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    passwordChangeLoading = false,
                    passwordChangeError = formatServerError(error, text(R.string.auth_vm_error_change_password_failed)),
                    passwordChangeSuccess = null
                )
            }
        }
    }


    fun registerDealer(request: DealerRegistrationRequest) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                dealerRegistrationLoading = true,
                dealerRegistrationError = null,
                dealerRegistrationSuccess = null,
                dealerRegistrationFieldErrors = null
            )
            // A completed call fills exactly one of success or error, using a localized default
            // when the server gives no message.
            authRepository.registerDealer(request)
                .onSuccess { response ->
                    _uiState.value = _uiState.value.copy(
                        dealerRegistrationLoading = false,
                        dealerRegistrationSuccess = if (response.success) response.message ?: text(R.string.auth_vm_registration_submitted) else null,
                        dealerRegistrationFieldErrors = null,
                        dealerRegistrationError = if (!response.success) response.message ?: text(R.string.auth_vm_registration_failed) else null
                    )
                }
                .onFailure { error ->
                    val parsed = formatRegistrationError(error)
                    // Field errors and the general error are exclusive: with field errors present,
                    // only the fields are shown.
                    _uiState.value = _uiState.value.copy(
                        dealerRegistrationLoading = false,
                        dealerRegistrationError = if (parsed.fieldErrors == null) parsed.message else null,
                        dealerRegistrationFieldErrors = parsed.fieldErrors,
                        dealerRegistrationSuccess = null
                    )
                }
        }
    }

    /**
     * Sends a rejected application's replacement licence. Null once the server took it and the
     * profile is fetched again; otherwise the message to show.
     */
    suspend fun resubmitDealerLicense(applicationRevision: String, licenseFile: DealerLicenseFileRequest): String? {
        val response = authRepository.resubmitDealerLicense(DealerLicenseResubmissionRequest(applicationRevision, licenseFile))
            .getOrElse { return formatServerError(it, text(R.string.auth_vm_registration_failed)) }
        if (!response.success) return response.message ?: text(R.string.auth_vm_registration_failed)
        authRepository.getProfile()
        return null
    }

    fun clearDealerRegistrationStatus() {
        _uiState.value = _uiState.value.copy(
            dealerRegistrationError = null,
            dealerRegistrationSuccess = null,
            dealerRegistrationFieldErrors = null
        )
    }

    fun handleUnauthorized(
        message: String? = null,
        markSessionExpired: Boolean = false,
        expectedSession: SessionTokenSnapshot? = null
    ) {
        viewModelScope.launch {
            // When the repository call returns false, this method changes nothing.
            if (!authRepository.handleUnauthorized(expectedSession)) return@launch
            // Bumping the generation first makes a running restore, login or logout coroutine drop
            // its result.
            authActionGeneration += 1
            sessionRestoreJob?.cancel()
            sessionRestoreRetryPending = false
            authRepository.clearPendingBillingTransactionId()
            clearAccountSnapshot()
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                error = message,
                sessionExpired = markSessionExpired
            )
        }
    }

    private suspend fun emitLoginSuccessIfReady() {
        val identifier = lastLoginIdentifier
        val password = lastLoginPassword
        val shouldSave = lastLoginShouldSaveCredential
        // A credential is offered only when saving was requested and both parts are non-blank; the
        // stored values are reset either way.
        if (shouldSave && !identifier.isNullOrBlank() && !password.isNullOrBlank()) {
            val credentialIdentifier = resolveCredentialIdentifierForSave(identifier)
            // emit may suspend while the single buffer slot is full, unlike tryEmit in init.
            _authEvents.emit(AuthEvent.SaveCredential(credentialIdentifier, password))
        }
        lastLoginIdentifier = null
        lastLoginPassword = null
        lastLoginShouldSaveCredential = true
    }

    /**
     * Dealers are saved under their normalized dealer phone when it yields 6 to 15 digits;
     * everyone else under the trimmed identifier they typed.
     */
    private fun resolveCredentialIdentifierForSave(fallbackIdentifier: String): String {
        val user = currentUser.value
        if (user?.role == UserRole.DEALER) {
            normalizeInternationalPhone(user.dealerProfile?.dealerPhone)?.let { phone ->
                return phone
            }
        }
        return fallbackIdentifier.trim()
    }

    /**
     * Keeps only digits and adds a plus, e.g. "+44 20 7946 0000" gives 12 digits and
     * "+442079460000"; null, or fewer than 6 or more than the E.164 maximum of 15 digits, gives
     * null.
     */
    private fun normalizeInternationalPhone(raw: String?): String? {
        val digits = raw
            ?.trim()
            ?.filter { it.isDigit() }
            ?: ""
        if (digits.length !in 6..15) return null
        return "+$digits"
    }

    internal suspend fun refreshBillingInternal(
        showLoading: Boolean,
        afterMutation: Boolean = false
    ) {
        // Example: a plain refresh arriving while one runs for the same session awaits it and
        // returns; a post-mutation caller awaits it too and then starts its own read, since the
        // finished job no longer passes the isActive check.
        val requestSession = sessionIdentity.value
        // Join a refresh already running for this session; only a post-mutation caller starts another one.
        billingRefreshJob?.takeIf {
            it.isActive && billingRefreshSession == requestSession
        }?.let {
            it.await()
            // Also returns when the session changed during the wait.
            if (!afterMutation || requestSession != sessionIdentity.value) return
        }

        // Checked again after the wait: if another caller already started a new read for this
        // session, this one joins that read instead of starting a third.
        val job = billingRefreshJob?.takeIf {
            it.isActive && billingRefreshSession == requestSession
        } ?: viewModelScope.async(start = CoroutineStart.LAZY) {
            readBillingSnapshot(showLoading = showLoading)
        }.also {
            billingRefreshJob = it
            billingRefreshSession = requestSession
            it.start()
        }
        job.await()
    }

    internal suspend fun readBillingSnapshot(showLoading: Boolean) {
        if (!authRepository.isAuthenticated.value) return
        // A forced password change wipes billing instead of reading it; the refresh job is left
        // running because this code may be its body.
        if (isForcePasswordChangeRequired()) {
            clearBillingSnapshot(cancelRefresh = false)
            return
        }
        if (showLoading) {
            _uiState.value = _uiState.value.copy(billingLoading = true, billingError = null)
        }
        // Claiming a new generation makes any older snapshot or history page still in flight
        // discard its result.
        val generation = billingHistoryGeneration + 1
        billingHistoryGeneration = generation
        val requestSession = sessionIdentity.value

        // The three reads run one after another, not in parallel, and each failure is kept
        // separately.
        val configResult = authRepository.getBillingConfig()
        val subscriptionResult = authRepository.getBillingSubscription()
        val transactionsResult = authRepository.getBillingTransactions(limit = 10, offset = 0)
        // Drop results of a superseded request or of another session.
        if (generation != billingHistoryGeneration ||
            requestSession != sessionIdentity.value ||
            !isAuthenticated.value
        ) {
            return
        }
        // billingHistoryOffset becomes the size of the first page, e.g. 10 rows loaded gives
        // offset 10.
        val transactionsResponse = transactionsResult.getOrNull()
        transactionsResponse?.let {
            billingHistoryOffset = it.data.size
        }
        val config = configResult.getOrNull()?.data
        val subscription = subscriptionResult.getOrNull()?.data
        // A failed transactions read keeps the list already shown; a failed config or subscription
        // read yields null for that field.
        val transactions = transactionsResponse?.data ?: _uiState.value.billingTransactions
        // Only the first failure message reaches billingError, in config, subscription,
        // transactions order.
        val errors = listOfNotNull(
            configResult.exceptionOrNull()?.message,
            subscriptionResult.exceptionOrNull()?.message,
            transactionsResult.exceptionOrNull()?.message
        )
        val currentState = _uiState.value
        val preferredPlan = resolvePreferredPlan(
            config = config,
            subscription = subscription,
            preferredPlanCode = currentState.billingSelectedPlan?.code
        )
        // Invoice and conflict are derived from the new list together with the stored pending id.
        val usdtInvoice = resolveUsdtInvoiceState(
            existingInvoice = currentState.billingUsdtInvoice,
            transactions = transactions
        )
        val pendingConflict = resolveUsdtPendingConflict(
            selectedPlan = preferredPlan,
            transactions = transactions,
            existingInvoice = usdtInvoice
        )

        // Example: offset 10 and total 25 set billingHistoryMore true; after a failed transactions
        // read the previous flag is kept.
        _uiState.value = currentState.copy(
            billingLoading = false,
            billingError = errors.firstOrNull(),
            billingConfig = config,
            billingSubscription = subscription,
            billingTransactions = transactions,
            billingHistoryLoading = false,
            billingHistoryError = transactionsResult.exceptionOrNull()?.message,
            billingHistoryMore = transactionsResponse?.let { billingHistoryOffset < it.total }
                ?: currentState.billingHistoryMore,
            billingSelectedPlan = preferredPlan,
            billingUsdtInvoice = usdtInvoice,
            billingPendingUsdtConflict = pendingConflict
        )
    }

    fun loadMoreBillingHistory() {
        val currentState = _uiState.value
        // Ignored while a page loads, when no more pages exist or when signed out.
        if (currentState.billingHistoryLoading || !currentState.billingHistoryMore || !isAuthenticated.value) return
        // Generation and session are captured before the request; a snapshot read or clear in
        // between makes this page be discarded, and that newer write sets billingHistoryLoading
        // itself.
        val generation = billingHistoryGeneration
        val requestSession = sessionIdentity.value
        _uiState.value = currentState.copy(
            billingHistoryLoading = true,
            billingHistoryError = null
        )
        viewModelScope.launch {
            // Example: offset 10 and a page of 15 rows with total 25 gives offset 25 and no more
            // pages; an empty page also ends paging.
            authRepository.getBillingTransactions(limit = 20, offset = billingHistoryOffset).fold(
                onSuccess = { response ->
                    if (generation == billingHistoryGeneration &&
                        requestSession == sessionIdentity.value &&
                        isAuthenticated.value
                    ) {
                        billingHistoryOffset += response.data.size
                        // distinctBy keeps the first copy of each id, so a row that shifted across
                        // a page border is not shown twice.
                        _uiState.value = _uiState.value.copy(
                            billingHistoryLoading = false,
                            billingTransactions = (_uiState.value.billingTransactions + response.data)
                                .distinctBy { it.id }
                                .toList(),
                            billingHistoryMore = response.data.isNotEmpty() &&
                                billingHistoryOffset < response.total
                        )
                    }
                },
                onFailure = { error ->
                    if (generation == billingHistoryGeneration &&
                        requestSession == sessionIdentity.value &&
                        isAuthenticated.value
                    ) {
                        _uiState.value = _uiState.value.copy(
                            billingHistoryLoading = false,
                            billingHistoryError = error.message
                        )
                    }
                }
            )
        }
    }
    /**
     * Example: plans pro and basic, no selection and a subscription on "BASIC" gives basic; with
     * neither match, pro as the first plan. Null only when the config has no plans.
     */
    private fun resolvePreferredPlan(
        config: BillingConfigData?,
        subscription: BillingSubscription?,
        preferredPlanCode: String? = null
    ): BillingPlanInfo? {
        val plans = config?.plans.orEmpty()
        if (plans.isEmpty()) return null
        val preferred = preferredPlanCode?.trim()?.lowercase(Locale.ROOT)
        if (!preferred.isNullOrBlank()) {
            plans.firstOrNull { plan -> plan.code.trim().lowercase(Locale.ROOT) == preferred }
                ?.let { return it }
        }
        val subscriptionPlanCode = subscription?.planCode?.trim()?.lowercase(Locale.ROOT)
        if (!subscriptionPlanCode.isNullOrBlank()) {
            plans.firstOrNull { plan -> plan.code.trim().lowercase(Locale.ROOT) == subscriptionPlanCode }
                ?.let { return it }
        }
        return plans.firstOrNull()
    }

    private fun stopBillingPolling() {
        billingPollingJob?.cancel()
        billingPollingJob = null
    }

    internal fun startBillingPolling() {
        // Cancels any earlier loop before this one starts.
        stopBillingPolling()
        billingPollingJob = viewModelScope.launch {
            // startedAt belongs to this loop, so restarting polling restarts the 90-second limit.
            val startedAt = System.currentTimeMillis()
            // The first check uses a fresh read; every later pass refreshes at the end of the loop
            // body, after its delay.
            refreshBillingInternal(false)
            while (true) {
                val state = _uiState.value
                val subscriptionStatus = state.billingSubscription?.status
                    ?.trim()
                    ?.lowercase(Locale.ROOT)
                    .orEmpty()
                val pendingId = billingPendingTransactionId?.trim().orEmpty()
                val pendingTransaction = pendingId.takeIf { it.isNotBlank() }
                    ?.let { id -> state.billingTransactions.firstOrNull { tx -> tx.id == id } }
                val pendingStatus = pendingTransaction?.status
                    ?.trim()
                    ?.lowercase(Locale.ROOT)
                    .orEmpty()
                val isUsdtPending = pendingTransaction
                    ?.provider
                    ?.trim()
                    ?.lowercase(Locale.ROOT) == "usdt_trc20"
                // True when the shown conflict concerns the pending invoice and its dialog is
                // closed; in that case the shown invoice is not rebuilt from the transaction.
                val shouldShowPendingDialog = state.billingPendingUsdtConflict?.existingInvoice?.id == pendingId &&
                    !state.showUsdtInvoiceDialog
                val isServerConfirmedActive = isPendingBillingTransactionServerConfirmed(
                    subscription = state.billingSubscription,
                    pendingTransactionId = pendingId
                )

                // Exits, in the order checked: no pending id; pending id neither in the list nor
                // the shown USDT invoice; server-confirmed subscription; terminal status; or 90
                // seconds passed for a non-USDT payment. Each exit clears the stored marker.
                if (pendingId.isBlank()) {
                    clearPendingBillingTransactionMarker()
                    _uiState.value = state.copy(
                        billingProcessing = false,
                        billingTransactionId = null
                    )
                    break
                }
                // A just-created USDT invoice may not be in the transaction list yet, so the loop
                // keeps waiting while the shown invoice carries the pending id.
                if (pendingTransaction == null) {
                    if (state.billingUsdtInvoice?.id != pendingId) {
                        clearPendingBillingTransactionMarker()
                        _uiState.value = state.copy(
                            billingProcessing = false,
                            billingTransactionId = null
                        )
                        break
                    }
                    delay(3_000L)
                } else {
                    // While a USDT payment is pending, the shown invoice is rebuilt from the
                    // transaction so its status and expiry follow the server.
                    if (isUsdtPending && !shouldShowPendingDialog) {
                        _uiState.value = _uiState.value.copy(
                            billingUsdtInvoice = buildUsdtInvoiceFromTransaction(
                                pendingTransaction,
                                state.billingUsdtInvoice
                            )
                        )
                    }
                    // Для USDT не считаем подписку активной по факту pending-транзакции.
                    if (isServerConfirmedActive) {
                        clearPendingBillingTransactionMarker()
                        _uiState.value = state.copy(
                            billingProcessing = false,
                            billingInfo = text(R.string.auth_vm_subscription_active),
                            billingUsdtInvoice = null,
                            billingTransactionId = null,
                            showUsdtInvoiceDialog = false
                        )
                        break
                    }
                    if (pendingStatus == "failed" || pendingStatus == "canceled" || pendingStatus == "expired" || pendingStatus == "refunded") {
                        clearPendingBillingTransactionMarker()
                        _uiState.value = state.copy(
                            billingProcessing = false,
                            billingError = text(R.string.auth_vm_payment_not_completed),
                            billingTransactionId = null
                        )
                        break
                    }
                    // USDT payments have no time limit here; e.g. a Stripe payment still pending
                    // 90 seconds after polling began ends with the still-processing message.
                    if (
                        !isUsdtPending &&
                        System.currentTimeMillis() - startedAt >= 90_000L
                    ) {
                        clearPendingBillingTransactionMarker()
                        _uiState.value = state.copy(
                            billingProcessing = false,
                            billingInfo = text(R.string.auth_vm_payment_still_processing),
                            billingTransactionId = null
                        )
                        break
                    }
                    delay(3_000L)
                }
                // Each waiting branch has already delayed, so the next pass starts from fresh
                // billing data.
                refreshBillingInternal(false)
            }
        }
    }

    /**
     * Example: status " Active " with lastTransactionId equal to the pending id is confirmed; a
     * canceled status, or an active subscription whose last transaction is another one, is not.
     */
    private fun isPendingBillingTransactionServerConfirmed(
        subscription: BillingSubscription?,
        pendingTransactionId: String
    ): Boolean {
        val txId = pendingTransactionId.trim()
        if (txId.isBlank()) return false
        val status = subscription?.status?.trim()?.lowercase(Locale.ROOT).orEmpty()
        if (status != "active" && status != "trial") return false
        val serverBillingTransactionId = subscription?.lastTransactionId?.trim().orEmpty()
        return serverBillingTransactionId.isNotBlank() && serverBillingTransactionId == txId
    }

    /**
     * Clears the stored id through the repository and then the in-memory one, so a later
     * restoreSession has nothing to resume.
     */
    private suspend fun clearPendingBillingTransactionMarker() {
        authRepository.clearPendingBillingTransactionId()
        billingPendingTransactionId = null
    }

    /**
     * The shown invoice's id wins over the pending id as target; a USDT transaction with that id
     * rebuilds the invoice, else the shown invoice is kept only when its id is the target, else
     * null.
     */
    private fun resolveUsdtInvoiceState(
        existingInvoice: BillingUsdtInvoiceData?,
        transactions: List<BillingTransaction>
    ): BillingUsdtInvoiceData? {
        val pendingInvoiceId = existingInvoice?.id?.trim().orEmpty()
        val pendingTxId = billingPendingTransactionId?.trim().orEmpty()
        val targetId = when {
            pendingInvoiceId.isNotBlank() -> pendingInvoiceId
            pendingTxId.isNotBlank() -> pendingTxId
            else -> return null
        }
        val existingTx = transactions.firstOrNull { tx ->
            tx.id == targetId &&
                tx.provider.trim().lowercase(Locale.ROOT) == "usdt_trc20"
        }
        if (existingTx != null) {
            return buildUsdtInvoiceFromTransaction(existingTx, existingInvoice)
        }
        if (existingInvoice != null && existingInvoice.id == targetId) {
            return existingInvoice
        }
        return null
    }

    // Returns a conflict when the pending USDT invoice was issued for another plan than the selected one.
    private fun resolveUsdtPendingConflict(
        selectedPlan: BillingPlanInfo?,
        transactions: List<BillingTransaction>,
        existingInvoice: BillingUsdtInvoiceData?,
    ): BillingUsdtPendingConflictData? {
        // No pending id or no selected plan means no conflict.
        val pendingId = billingPendingTransactionId?.trim().orEmpty()
        if (pendingId.isBlank()) return null
        val selectedCode = selectedPlan?.code?.trim().orEmpty()
        if (selectedCode.isBlank()) return null
        val normalizedSelectedCode = selectedCode.lowercase(Locale.US)
        if (normalizedSelectedCode.isBlank()) return null

        val pendingTx = transactions.firstOrNull {
            it.id == pendingId &&
                it.provider.trim().lowercase(Locale.US) == "usdt_trc20"
        }
        // The plan code comes from the transaction, else from the shown invoice; e.g. pending
        // "pro" and selected "Pro" match and give no conflict, while selected "basic" yields one
        // with requestedPlanCode "basic".
        val pendingPlanCode = pendingTx?.planCode
            ?: existingInvoice?.planCode
        val normalizedPendingPlanCode = pendingPlanCode?.trim()?.lowercase(Locale.US).orEmpty()
        if (normalizedPendingPlanCode.isBlank() || normalizedPendingPlanCode == normalizedSelectedCode) return null

        // No conflict is reported when no invoice for the pending id can be built or found.
        val pendingInvoice = pendingTx?.let { buildUsdtInvoiceFromTransaction(it, existingInvoice) }
            ?: existingInvoice?.takeIf { it.id == pendingId }
        if (pendingInvoice == null) return null

        // A plan code or name missing on the invoice is filled from the normalized pending code
        // and from the transaction.
        return BillingUsdtPendingConflictData(
            requestedPlanCode = selectedCode,
            requestedPlanName = selectedPlan?.name,
            existingInvoice = pendingInvoice.copy(
                planCode = pendingInvoice.planCode ?: normalizedPendingPlanCode,
                planName = pendingInvoice.planName ?: pendingTx?.planName,
            ),
        )
    }

    private fun applyPendingUsdtConflict(conflict: BillingUsdtPendingConflictData) {
        val invoice = conflict.existingInvoice ?: return
        val normalizedInvoiceId = invoice.id.trim()
        if (normalizedInvoiceId.isBlank()) return
        // The existing invoice becomes the pending payment in memory at once; saving it in the
        // repository runs in its own coroutine.
        billingPendingTransactionId = normalizedInvoiceId
        viewModelScope.launch {
            authRepository.savePendingBillingTransactionId(normalizedInvoiceId)
        }
        val normalizedInvoice = invoice.copy(
            qrPayload = invoice.qrPayload?.takeIf { it.isNotBlank() }
                ?: buildUsdtQrPayload(invoice.toAddress, invoice.amount),
        )
        val state = _uiState.value
        _uiState.value = state.copy(
            billingLoading = false,
            showUsdtInvoiceDialog = true,
            billingCheckoutInProgressCode = null,
            billingInfo = text(R.string.auth_vm_usdt_pending_conflict_info),
            billingUsdtInvoice = normalizedInvoice,
            billingPendingUsdtConflict = conflict.copy(existingInvoice = normalizedInvoice),
            isBillingUsdtRefreshLoading = false,
        )
        // The refresh recomputes billingPendingUsdtConflict and may clear it, so afterwards the
        // dialog and info are set again, keeping a recomputed conflict or else the one received,
        // before polling starts.
        viewModelScope.launch {
            refreshBillingInternal(showLoading = true)
            val latest = _uiState.value
            _uiState.value = latest.copy(
                billingLoading = false,
                showUsdtInvoiceDialog = true,
                billingCheckoutInProgressCode = null,
                billingInfo = text(R.string.auth_vm_usdt_pending_conflict_info),
                billingPendingUsdtConflict = latest.billingPendingUsdtConflict ?: conflict.copy(existingInvoice = normalizedInvoice),
            )
            startBillingPolling()
        }
    }

    /**
     * Transaction values win and the fallback fills gaps, defaulting to USDT on TRC20; the
     * fallback's non-blank QR payload is reused as is, and only without one is a payload built
     * from the resolved address and amount.
     */
    internal fun buildUsdtInvoiceFromTransaction(
        transaction: BillingTransaction,
        fallback: BillingUsdtInvoiceData?,
    ): BillingUsdtInvoiceData {
        val resolvedAddress = transaction.toAddress ?: fallback?.toAddress
        val resolvedAmount = transaction.amount ?: fallback?.amount
        return BillingUsdtInvoiceData(
            id = transaction.id,
            amount = resolvedAmount,
            currency = transaction.currency ?: fallback?.currency ?: "USDT",
            network = transaction.network ?: fallback?.network ?: "TRC20",
            toAddress = resolvedAddress,
            qrPayload = fallback?.qrPayload?.takeIf { it.isNotBlank() }
                ?: buildUsdtQrPayload(resolvedAddress, resolvedAmount),
            status = transaction.status.takeIf { it.isNotBlank() } ?: fallback?.status,
            expiresAt = transaction.expiresAt ?: fallback?.expiresAt,
        )
    }

    /**
     * Example: 25.0 is scaled to 25.000000, strips to scale 0 and prints "25"; 12.5 prints
     * "12.500000", since a fractional amount keeps all six places. A blank address gives null; a
     * null amount leaves out the amount parameter.
     */
    private fun buildUsdtQrPayload(toAddress: String?, amount: Double?): String? {
        val normalizedAddress = toAddress?.trim().orEmpty()
        if (normalizedAddress.isBlank()) return null
        return if (amount != null) {
            val scaledAmount = BigDecimal.valueOf(amount).setScale(6, RoundingMode.HALF_UP)
            val amountText = if (scaledAmount.stripTrailingZeros().scale() <= 0) {
                scaledAmount.toBigInteger().toString()
            } else {
                scaledAmount.toPlainString()
            }
            "tron:$normalizedAddress?amount=$amountText&token=USDT"
        } else {
            "tron:$normalizedAddress?token=USDT"
        }
    }

    private fun formatLoginError(throwable: Throwable): String {
        if (throwable is SocketTimeoutException) {
            return text(R.string.auth_vm_error_connection_timeout)
        }
        if (throwable is UnknownHostException) {
            return text(R.string.auth_vm_error_resolve_host_failed)
        }
        if (throwable is SSLHandshakeException) {
            return text(R.string.auth_vm_error_ssl_handshake_failed)
        }
        // HTTP errors start from a status-based text: 401 and 423 map to authentication messages,
        // 429 to too many attempts, any other code to the HTTP message.
        if (throwable is HttpException) {
            val baseMessage = when (throwable.code()) {
                401 -> text(R.string.auth_vm_error_auth_failed)
                423 -> text(R.string.auth_vm_error_auth_failed_retry_later)
                429 -> text(R.string.auth_vm_error_too_many_login_attempts)
                else -> throwable.message() ?: text(R.string.auth_vm_error_login_failed)
            }

            val rawBody = throwable.response()?.errorBody()?.string()
            if (rawBody.isNullOrBlank()) {
                return baseMessage
            }

            return try {
                val json = JSONObject(rawBody)
                // A non-null, non-blank message in the JSON body replaces the base text; -1 marks
                // a missing count or retry time.
                val message = (if (json.isNull("message")) baseMessage else json.optString("message", baseMessage)).ifBlank { baseMessage }
                val attemptsRemaining = if (json.has("attemptsRemaining") && !json.isNull("attemptsRemaining")) {
                    json.optInt("attemptsRemaining", -1)
                } else -1
                val retryAfterSeconds = if (json.has("retryAfter") && !json.isNull("retryAfter")) {
                    json.optInt("retryAfter", -1)
                } else -1

                when {
                    // Example: a 401 with attemptsRemaining 0 still shows the count; a 429 with
                    // retryAfter 90 rounds up to 2 minutes.
                    throwable.code() == 401 && attemptsRemaining >= 0 ->
                        text(R.string.auth_vm_error_attempts_left, message, attemptsRemaining)
                    throwable.code() == 429 && retryAfterSeconds > 0 -> {
                        val retryMinutes = kotlin.math.ceil(retryAfterSeconds / 60.0).toInt()
                        text(R.string.auth_vm_error_retry_in_minutes, message, retryMinutes)
                    }
                    else -> message
                }
            } catch (_: Exception) {
                // A body that is not a JSON object falls back to the status-based text.
                baseMessage
            }
        }
        // Any other exception shows its own message or the generic login failure.
        return throwable.message ?: text(R.string.auth_vm_error_login_failed)
    }

    /**
     * Network failures map to the same texts as login, an IllegalArgumentException shows its own
     * message, and HTTP errors are parsed for field errors.
     */
    private fun formatRegistrationError(throwable: Throwable): ParsedDealerRegistrationError {
        if (throwable is IllegalArgumentException) {
            return ParsedDealerRegistrationError(
                message = throwable.message ?: text(R.string.auth_vm_registration_failed)
            )
        }
        if (throwable is SocketTimeoutException) {
            return ParsedDealerRegistrationError(
                message = text(R.string.auth_vm_error_connection_timeout)
            )
        }
        if (throwable is UnknownHostException) {
            return ParsedDealerRegistrationError(
                message = text(R.string.auth_vm_error_resolve_host_failed)
            )
        }
        if (throwable is SSLHandshakeException) {
            return ParsedDealerRegistrationError(
                message = text(R.string.auth_vm_error_ssl_handshake_failed)
            )
        }
        if (throwable is HttpException) {
            return parseDealerRegistrationHttpError(throwable)
        }
        return ParsedDealerRegistrationError(
            message = throwable.message ?: text(R.string.auth_vm_registration_failed)
        )
    }

    private fun parseDealerRegistrationHttpError(throwable: HttpException): ParsedDealerRegistrationError {
        val fallbackMessage = throwable.message() ?: text(R.string.auth_vm_registration_failed)
        val rawBody = throwable.response()?.errorBody()?.string()
        if (rawBody.isNullOrBlank()) {
            return ParsedDealerRegistrationError(message = fallbackMessage)
        }

        return try {
            val json = JSONObject(rawBody)
            val message = (if (json.isNull("message")) fallbackMessage else json.optString("message", fallbackMessage)).ifBlank { fallbackMessage }
            // Field errors take priority over the retry text, e.g. a 429 that carries fieldErrors
            // shows the fields without the minutes.
            val fieldErrors = parseDealerRegistrationFieldErrors(json.optJSONObject("fieldErrors"))
            val retryAfterSeconds = if (json.has("retryAfter") && !json.isNull("retryAfter")) {
                json.optInt("retryAfter", -1)
            } else {
                -1
            }

            when {
                fieldErrors != null -> ParsedDealerRegistrationError(message = message, fieldErrors = fieldErrors)
                throwable.code() == 429 && retryAfterSeconds > 0 -> {
                    val retryMinutes = kotlin.math.ceil(retryAfterSeconds / 60.0).toInt()
                    ParsedDealerRegistrationError(
                        message = text(R.string.auth_vm_error_retry_in_minutes, message, retryMinutes)
                    )
                }
                else -> ParsedDealerRegistrationError(message = message)
            }
        } catch (_: Exception) {
            ParsedDealerRegistrationError(message = fallbackMessage)
        }
    }

    private fun parseDealerRegistrationFieldErrors(json: JSONObject?): DealerRegistrationFieldErrors? {
        if (json == null) return null

        val fieldErrors = DealerRegistrationFieldErrors(
            phoneNumber = parseJsonStringList(json, "phoneNumber"),
            password = parseJsonStringList(json, "password"),
            email = parseJsonStringList(json, "email"),
            companyName = parseJsonStringList(json, "companyName"),
            licenseNumber = parseJsonStringList(json, "licenseNumber"),
            address = parseJsonStringList(json, "address"),
            licenseFile = parseJsonStringList(json, "licenseFile")
        )
        // When isEmpty holds, null is returned and registerDealer shows the general message
        // instead of fields.
        return fieldErrors.takeUnless(DealerRegistrationFieldErrors::isEmpty)
    }

    // Reads either a JSON array of strings or a single string under the key,
    // trimming values and dropping blanks and duplicates.
    private fun parseJsonStringList(json: JSONObject, key: String): List<String> {
        val array = json.optJSONArray(key)
        if (array != null) {
            val result = mutableListOf<String>()
            for (i in 0 until array.length()) {
                val value = array.optString(i).trim()
                if (value.isNotEmpty() && value !in result) {
                    result += value
                }
            }
            return result
        }
        // Example: {"email":" taken "} gives ["taken"], an array ["a","a",""] gives ["a"], and a
        // missing key gives an empty list.
        val single = json.optString(key).trim()
        return if (single.isEmpty()) {
            emptyList()
        } else {
            listOf(single)
        }
    }

    private fun formatServerError(throwable: Throwable, defaultMessage: String): String {
        return when (throwable) {
            is IllegalArgumentException -> throwable.message ?: defaultMessage
            is SocketTimeoutException -> text(R.string.auth_vm_error_connection_timeout)
            is UnknownHostException -> text(R.string.auth_vm_error_resolve_host_failed)
            is SSLHandshakeException -> text(R.string.auth_vm_error_ssl_handshake_failed)
            is HttpException -> {
                // Starts from the HTTP status message and lets a parsable JSON body override it; a
                // body that fails to parse leaves the status message.
                var message = throwable.message() ?: defaultMessage
                val errorBody = throwable.response()?.errorBody()?.string()
                if (!errorBody.isNullOrBlank()) {
                    val parsed = try {
                        val json = JSONObject(errorBody)
                        val parsedMessage = (if (json.isNull("message")) message else json.optString("message", message)).ifBlank { message }
                        val errorCode = json.optString("code", "")
                        val retryAfter = if (json.has("retryAfter") && !json.isNull("retryAfter")) {
                            json.optInt("retryAfter", -1)
                        } else {
                            -1
                        }
                        when {
                            // A 403 with code PASSWORD_CHANGE_REQUIRED shows the localized
                            // password-change text instead of the server message; a 429 with
                            // retryAfter 61 shows 2 minutes.
                            throwable.code() == 403 && errorCode == "PASSWORD_CHANGE_REQUIRED" ->
                                text(R.string.auth_vm_error_password_change_required)
                            throwable.code() == 429 && retryAfter > 0 -> {
                                val minutes = ceil(retryAfter.toDouble() / 60.0).toInt()
                                text(R.string.auth_vm_error_retry_in_minutes, parsedMessage, minutes)
                            }
                            else -> parsedMessage
                        }
                    } catch (e: Exception) {
                        null
                    }
                    if (parsed != null) {
                        message = parsed
                    }
                }
                message
            }
            else -> throwable.message ?: defaultMessage
        }
    }

    /**
     * Cancels the poll loop and drops its reference before the base class finishes clearing.
     */
    override fun onCleared() {
        stopBillingPolling()
        super.onCleared()
    }

    private suspend fun refreshNotificationsInternal(showLoading: Boolean) {
        val current = _uiState.value
        if (showLoading) {
            _uiState.value = current.copy(notificationsLoading = true, notificationsError = null)
        }

        // Defaults come from the state read at the start, so a failed call keeps the count or list
        // shown at that moment.
        var unreadCount = current.notificationsUnreadCount
        var items = current.notificationsItems
        var errorMessage: String? = null

        authRepository.getNotificationsUnreadCount()
            .onSuccess { response ->
                if (response.success) {
                    // A successful response without data sets the count to 0.
                    unreadCount = response.data?.unreadCount ?: 0
                } else {
                    errorMessage = response.message ?: text(R.string.profile_notifications_load_failed)
                }
            }
            .onFailure { throwable ->
                errorMessage = formatServerError(throwable, text(R.string.profile_notifications_load_failed))
            }

        // Only unread items, at most 20, are loaded; of the two calls, the first error is the one
        // kept.
        authRepository.getNotifications(limit = 20, unreadOnly = true)
            .onSuccess { response ->
                if (response.success) {
                    items = response.data
                } else if (errorMessage == null) {
                    errorMessage = response.message ?: text(R.string.profile_notifications_load_failed)
                }
            }
            .onFailure { throwable ->
                if (errorMessage == null) {
                    errorMessage = formatServerError(throwable, text(R.string.profile_notifications_load_failed))
                }
            }

        // Every call ends by clearing both loading flags and writing the error, null when both
        // calls succeeded, which is why callers set their own error only after awaiting this.
        _uiState.value = _uiState.value.copy(
            notificationsLoading = false,
            notificationsUnreadCount = unreadCount,
            notificationsItems = items,
            notificationsActionLoading = false,
            notificationsError = errorMessage
        )
    }
}

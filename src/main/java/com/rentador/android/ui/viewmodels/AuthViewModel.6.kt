package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.User
import com.rentador.android.data.model.UserRole
import com.rentador.android.data.repository.AuthRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    val isAuthenticated: StateFlow<Boolean> = authRepository.isAuthenticated
    private val currentUser: StateFlow<User?>
    val sessionIdentity: StateFlow<Long>

    private val _uiState = MutableStateFlow(AuthUiState())
    private var lastLoginIdentifier: String? = null
    private var lastLoginPassword: String? = null
    private var lastLoginShouldSaveCredential: Boolean = false
    private val _authEvents = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 8)
    private var billingRefreshJob: Deferred<Unit>? = null
    private var billingRefreshSession: Long? = null
    private var billingHistoryGeneration = 0L
    private var billingHistoryOffset = 0

    /**
     * Credentials are cleared after every call, whether or not they were emitted, so the password
     * is never kept past one login result.
     */
    private suspend fun emitLoginSuccessIfReady() {
        val identifier = lastLoginIdentifier
        val password = lastLoginPassword
        val shouldSave = lastLoginShouldSaveCredential
        if (shouldSave && !identifier.isNullOrBlank() && !password.isNullOrBlank()) {
            // A dealer's profile phone takes priority over the typed identifier when one
            // normalizes to a valid number.
            val credentialIdentifier = resolveCredentialIdentifierForSave(identifier)
            _authEvents.emit(AuthEvent.LoginSuccess(credentialIdentifier, password))
        }
        lastLoginIdentifier = null
        lastLoginPassword = null
        lastLoginShouldSaveCredential = true
    }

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
     * Keeps digits only and accepts 6 to 15 of them, the E.164 length limit. For example, " 12
     * 345-678 " becomes "+12345678". A null or blank input becomes an empty string and returns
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

    private suspend fun refreshBillingInternal(
        showLoading: Boolean,
        afterMutation: Boolean = false
    ) {
        val requestSession = sessionIdentity.value
        // Join a refresh already running for this session; only a post-mutation caller starts another one.
        billingRefreshJob?.takeIf {
            it.isActive && billingRefreshSession == requestSession
        }?.let {
            it.await()
            // A post-mutation caller goes on to start a fresh read, because the joined refresh may
            // have fetched data from before the mutation.
            if (!afterMutation || requestSession != sessionIdentity.value) return
        }

        // Another caller may have started a new refresh during the await above; join that one
        // instead of starting a third.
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

    private suspend fun readBillingSnapshot(showLoading: Boolean) {
        if (!authRepository.isAuthenticated.value) return
        // Billing data is cleared rather than fetched while a password change is pending. The
        // running refresh is not cancelled because this call runs inside it.
        if (isForcePasswordChangeRequired()) {
            clearBillingSnapshot(cancelRefresh = false)
            return
        }
        if (showLoading) {
            _uiState.value = _uiState.value.copy(billingLoading = true, billingError = null)
        }
        // Bumping the generation also invalidates any loadMoreBillingHistory request still in
        // flight.
        val generation = billingHistoryGeneration + 1
        billingHistoryGeneration = generation
        val requestSession = sessionIdentity.value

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
        val transactionsResponse = transactionsResult.getOrNull()
        transactionsResponse?.let {
            // Resets paging to the end of the first page. Later pages continue from here.
            billingHistoryOffset = it.data.size
        }
        val config = configResult.getOrNull()?.data
        val subscription = subscriptionResult.getOrNull()?.data
        // If the transactions call fails, the previously shown list is kept.
        val transactions = transactionsResponse?.data ?: _uiState.value.billingTransactions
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
        val usdtInvoice = resolveUsdtInvoiceState(
            existing = currentState.billingUsdtInvoice,
            transactions = transactions
        )
        val pendingConflict = resolveUsdtPendingConflict(
            selectedPlan = preferredPlan,
            transactions = transactions,
            existingInvoice = usdtInvoice
        )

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
            billingUsdtPendingConflict = pendingConflict
        )
    }

    fun loadMoreBillingHistory() {
        val currentState = _uiState.value
        // Stops overlapping page loads and loads after the last page or after sign-out.
        if (currentState.billingHistoryLoading || !currentState.billingHistoryMore || !isAuthenticated.value) return
        val generation = billingHistoryGeneration
        val requestSession = sessionIdentity.value
        _uiState.value = currentState.copy(
            billingHistoryLoading = true,
            billingHistoryError = null
        )
        viewModelScope.launch {
            // The offset is read when the coroutine runs, not when loading was requested.
            authRepository.getBillingTransactions(limit = 20, offset = billingHistoryOffset).fold(
                onSuccess = { response ->
                    if (generation == billingHistoryGeneration &&
                        requestSession == sessionIdentity.value &&
                        isAuthenticated.value
                    ) {
                        billingHistoryOffset += response.data.size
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
                        // On failure, billingHistoryMore is left as it was, so the load can be
                        // retried.
                        _uiState.value = _uiState.value.copy(
                            billingHistoryLoading = false,
                            billingHistoryError = error.message
                        )
                    }
                }
            )
        }
    }
}

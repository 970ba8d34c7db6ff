package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rentador.android.R
import com.rentador.android.data.network.DealerRegistrationRequest
import com.rentador.android.data.repository.AuthRepository
import com.rentador.android.data.repository.SessionTokenSnapshot

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    private var sessionRestoreJob: Job? = null
    private var sessionRestoreRetryPending: Boolean = false

    /**
     * Counts unauthorized events accepted by the repository.
     */
    private var authActionGeneration: Long = 0

    fun openSubscriptionManagement() {
        viewModelScope.launch {
            val config = _uiState.value.billingConfig
            if (config == null) {
                _uiState.value = _uiState.value.copy(billingError = text(R.string.auth_vm_error_billing_not_loaded))
                return@launch
            }
            // When Stripe is disabled, an info message is shown instead of an error, and no portal
            // session is requested.
            if (!config.methods.stripe.enabled) {
                _uiState.value = _uiState.value.copy(billingInfoMessage = text(R.string.auth_vm_info_use_renew_now))
                return@launch
            }
            // Earlier billing messages are cleared and the spinner is set before the network call,
            // so a stale error can't sit beside a new attempt.
            _uiState.value = _uiState.value.copy(isOpeningBillingPortal = true, billingError = null, billingInfoMessage = null)
            authRepository.createStripePortalSession(returnUrl = getBillingReturnUrl())
                .onSuccess { response ->
                    if (!response.success) {
                        _uiState.value = _uiState.value.copy(billingError = response.message ?: text(R.string.auth_vm_error_open_billing_portal_failed), isOpeningBillingPortal = false)
                    } else {
                        val url = response.data?.portalUrl
                        // A successful response with a null or blank URL is treated as a failure.
                        if (url.isNullOrBlank()) {
                            _uiState.value = _uiState.value.copy(billingError = text(R.string.auth_vm_error_billing_portal_url_missing), isOpeningBillingPortal = false)
                        } else {
                            // The UI consumes this URL to open the billing portal externally.
                            _uiState.value = _uiState.value.copy(
                                isOpeningBillingPortal = false,
                                externalBillingPortalUrl = url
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
                        isOpeningBillingPortal = false
                    )
                }
        }
    }

    fun clearError() {
        // Dismissing the error also resets the session-expired flag, so the expired state does not
        // outlive its message.
        _uiState.value = _uiState.value.copy(error = null, isSessionExpired = false)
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
                isChangingPassword = true,
                passwordChangeError = null,
                passwordChangeSuccess = null
            )
            authRepository.changePassword(
                currentPassword = currentPassword,
                newPassword = newPassword
            ).onSuccess { response ->
                if (!response.success) {
                    _uiState.value = _uiState.value.copy(
                        isChangingPassword = false,
                        passwordChangeError = response.message ?: text(R.string.auth_vm_error_change_password_failed),
                        passwordChangeSuccess = null
                    )
                    return@onSuccess
                }
                // When the response carries no user, the profile is fetched again. That fetch
                // finishes before the force-change check below runs.
                if (response.user == null) {
                    authRepository.getProfile()
                }
                // If a forced password change is still required, the billing snapshot is cleared
                // rather than refreshed. Success is reported on both paths.
                if (isForcePasswordChangeRequired()) {
                    clearBillingSnapshot()
                } else {
                    refreshBillingInternal(false)
                }
                _uiState.value = _uiState.value.copy(
                    isChangingPassword = false,
                    passwordChangeSuccess = text(R.string.auth_vm_password_changed_success),
                    passwordChangeError = null
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isChangingPassword = false,
                    passwordChangeError = formatServerError(error, text(R.string.auth_vm_error_change_password_failed)),
                    passwordChangeSuccess = null
                )
            }
        }
    }


    fun registerDealer(request: DealerRegistrationRequest) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isRegistering = true,
                dealerRegistrationError = null,
                dealerRegistrationSuccess = null,
                dealerRegistrationErrors = null
            )
            authRepository.registerDealer(request)
                .onSuccess { response ->
                    _uiState.value = _uiState.value.copy(
                        isRegistering = false,
                        dealerRegistrationSuccess = if (response.success) response.message ?: text(R.string.auth_vm_registration_submitted) else null,
                        dealerRegistrationErrors = null,
                        dealerRegistrationError = if (!response.success) response.message ?: text(R.string.auth_vm_registration_failed) else null
                    )
                }
                .onFailure { error ->
                    val parsed = formatRegistrationError(error)
                    // Per-field errors take precedence. The single message is shown only when the
                    // server gave no field errors, so the two are never set together.
                    _uiState.value = _uiState.value.copy(
                        isRegistering = false,
                        dealerRegistrationError = if (parsed.fieldErrors == null) parsed.message else null,
                        dealerRegistrationErrors = parsed.fieldErrors,
                        dealerRegistrationSuccess = null
                    )
                }
        }
    }


    fun clearDealerRegistrationStatus() {
        _uiState.value = _uiState.value.copy(
            dealerRegistrationError = null,
            dealerRegistrationSuccess = null,
            dealerRegistrationErrors = null
        )
    }

    fun handleUnauthorized(
        message: String? = null,
        markSessionExpired: Boolean = false,
        expectedSession: SessionTokenSnapshot? = null
    ) {
        viewModelScope.launch {
            // Nothing below runs unless the repository accepts this unauthorized event for the
            // given session snapshot. When it returns false, the UI state, the restore job and the
            // pending billing transaction are all left untouched.
            if (!authRepository.handleUnauthorized(expectedSession)) return@launch
            // Advanced only after the event has been accepted, so it never changes for a rejected
            // one.
            authActionGeneration += 1
            // Stops any session restore still in progress, and drops a queued retry, so neither
            // outlives this sign-out.
            sessionRestoreJob?.cancel()
            sessionRestoreRetryPending = false
            authRepository.clearPendingBillingTransactionId()
            clearAccountSnapshot()
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                error = message,
                isSessionExpired = markSessionExpired
            )
        }
    }

}

package com.rentador.android.ui.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.R
import com.rentador.android.data.repository.AuthRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val appContext: Context
) : ViewModel() {

    private val authRepository = AuthRepository(appContext)
    private var sessionRestoreJob: Job? = null
    private var sessionRestoreRetryPending = false

    private val _uiState = MutableStateFlow(AuthUiState())
    private val _isProfileRefreshing = MutableStateFlow(false)
    private var billingPendingTransactionId: String? = null
    private var authActionGeneration = 0L

    fun logout() {
        // Stop any in-flight session restore before clearing local auth.
        sessionRestoreJob?.cancel()
        sessionRestoreRetryPending = false

        // Clear the local account state right away; once the server logout returns,
        // clear the remaining state unless another auth action has started since.
        clearAccountSnapshot()

        // Each logout takes a new generation number. When the server call returns, the coroutine
        // compares it with the current value so that a newer auth action's state is not
        // overwritten.
        val generation = ++authActionGeneration
        viewModelScope.launch {
            authRepository.logout()
            // A newer auth action has started since this logout, so leave its state alone.
            if (generation != authActionGeneration) return@launch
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
            authRepository.getProfile().onFailure { error ->
                _uiState.value = _uiState.value.copy(error = error.message ?: text(R.string.auth_vm_error_refresh_profile_failed))
            }
            // While a password change is forced, billing is cleared instead of fetched.
            if (isForcePasswordChangeRequired()) {
                clearBillingSnapshot()
            } else {
                refreshBilling(showLoading = false, afterMutation = true)
            }
            refreshNotifications(showLoading = false)
            _isProfileRefreshing.value = false
        }
    }

    /**
     * Only account data is reset here. Loading and error flags are left as they are.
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

    fun refreshBilling(showLoading: Boolean = true, afterMutation: Boolean = false) {
        viewModelScope.launch { refreshBillingInternal(showLoading, afterMutation) }
    }

    fun clearBillingState() {
        _uiState.value = _uiState.value.copy(
            billingError = null,
            billingNotice = null,
            billingActiveRedirectCheckoutTransactionId = null,
            billingPendingTransactionId = null
        )
    }

    fun clearNotificationsError() {
        _uiState.value = _uiState.value.copy(notificationsError = null)
    }

    fun refreshNotifications(showLoading: Boolean = true) {
        viewModelScope.launch { refreshNotificationsInternal(showLoading) }
    }

    fun markNotificationRead(notificationId: String) {
        // The trimmed id is used both for matching and for the server call. Blank ids are ignored.
        val safeId = notificationId.trim()
        if (safeId.isBlank()) return

        val currentState = _uiState.value
        val currentItems = currentState.notificationsItems
        // Unknown ids return here, so tapping the same notification twice lowers the unread count
        // only once.
        if (!currentItems.any { it.id == safeId }) return

        // The item is removed and the count lowered before the server replies. The count is
        // clamped at zero, so a count of 0 stays 0.
        _uiState.value = currentState.copy(
            notificationsItems = currentItems.filterNot { it.id == safeId },
            notificationsUnreadCount = (currentState.notificationsUnreadCount - 1).coerceAtLeast(0),
            notificationsError = null
        )

        viewModelScope.launch {
            authRepository.markNotificationRead(safeId)
                .onSuccess { response ->
                    if (!response.success) {
                        // The item was already removed locally, so reload the list from the server
                        // to bring back the server's view. The error is set after the reload so it
                        // is written last.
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

}

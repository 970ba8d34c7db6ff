package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.R
import com.rentador.android.data.repository.AuthRepository
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {

    private val authRepository: AuthRepository

    private val _uiState: MutableStateFlow<AuthUiState>
    private var billingPendingTransactionId: String? = null

    fun dismissNotification(notificationId: String) {
        val normalizedId = notificationId.trim()
        if (normalizedId.isBlank()) return
        val current = _uiState.value
        if (current.notificationsItems.none { it.id == normalizedId }) return

        // Remove the item locally before the server confirms; a failure reloads the list.
        val nextItems = current.notificationsItems.filterNot { it.id == normalizedId }
        _uiState.value = current.copy(
            notificationsError = null,
            notificationsUnreadCount = (current.notificationsUnreadCount - 1).coerceAtLeast(0),
            notificationsItems = nextItems
        )

        viewModelScope.launch {
            authRepository.dismissNotification(normalizedId)
                .onSuccess { response ->
                    if (!response.success) {
                        // The refresh restores the removed item; the error is written after it so
                        // it is set last.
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
        // With nothing unread and no items there is nothing to clear, so no request is sent.
        if (current.notificationsUnreadCount == 0 && current.notificationsItems.isEmpty()) {
            return
        }

        // The list is cleared before the server answers; a rejection or failure reloads it.
        _uiState.value = current.copy(
            notificationsError = null,
            notificationsUnreadCount = 0,
            notificationsItems = emptyList(),
            isNotificationsMarkingAllRead = true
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
                    // The flag is reset on both success paths; the failure path resets it on its
                    // own.
                    _uiState.value = _uiState.value.copy(isNotificationsMarkingAllRead = false)
                }
                .onFailure { throwable ->
                    refreshNotificationsInternal(showLoading = false)
                    _uiState.value = _uiState.value.copy(
                        isNotificationsMarkingAllRead = false,
                        notificationsError = formatServerError(
                            throwable,
                            text(R.string.profile_notifications_mark_all_failed)
                        )
                    )
                }
        }
    }

    /**
     * Only visibility changes; the invoice stays in state and can be shown again.
     */
    fun dismissUsdtInvoice() {
        _uiState.value = _uiState.value.copy(
            isBillingUsdtInvoiceVisible = false
        )
    }

    fun cancelPendingUsdtInvoiceConflict() {
        val invoiceId = _uiState.value.billingPendingUsdtConflict
            ?.existingInvoice
            ?.id
            ?.trim()
            .orEmpty()
        // The ID is blank when there is no pending conflict or it has no invoice, so nothing is
        // sent.
        if (invoiceId.isBlank()) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isBillingUsdtInvoiceCanceling = true,
                billingError = null,
                billingNotice = null
            )

            authRepository.cancelUsdtInvoice(invoiceId)
                .onSuccess { response ->
                    if (!response.success) {
                        _uiState.value = _uiState.value.copy(
                            isBillingUsdtInvoiceCanceling = false,
                            billingError = response.message
                                ?: text(R.string.auth_vm_error_cancel_usdt_invoice_failed)
                        )
                        // On a rejected cancel the conflict and invoice stay in state, so the user
                        // can retry.
                        return@launch
                    }

                    // Both sides are trimmed, so a stored marker with stray whitespace still
                    // matches; a marker for any other transaction is kept.
                    if (billingPendingTransactionId?.trim().orEmpty() == invoiceId) {
                        clearPendingBillingTransactionMarker()
                    }
                    // The refresh runs before the final state write, so the canceled invoice,
                    // conflict and visibility flag are cleared last and end up in state whatever
                    // the refresh set.
                    refreshBillingInternal(showLoading = false, afterMutation = true)
                    _uiState.value = _uiState.value.copy(
                        isBillingUsdtInvoiceCanceling = false,
                        isBillingUsdtInvoiceCreating = false,
                        billingUsdtInvoice = null,
                        billingPendingUsdtConflict = null,
                        isBillingUsdtInvoiceVisible = false,
                        billingNotice = text(R.string.auth_vm_usdt_invoice_canceled),
                        billingError = null
                    )
                }
                .onFailure { throwable ->
                    _uiState.value = _uiState.value.copy(
                        isBillingUsdtInvoiceCanceling = false,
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
        val transaction = current.billingTransactions.firstOrNull { item ->
            item.id == normalizedId &&
                item.provider.trim().lowercase(Locale.ROOT) == "usdt_trc20"
        } ?: return

        // Terminal statuses never reopen an invoice; any other status, including an unknown one,
        // does.
        when (transaction.status.trim().lowercase(Locale.ROOT)) {
            "paid", "expired", "canceled", "refunded", "failed" -> return
        }

        // The invoice currently in state is passed as fallback for details the transaction lacks.
        val invoice = buildUsdtInvoiceFromTransaction(
            transaction = transaction,
            fallback = current.billingUsdtInvoice
        )

        _uiState.value = current.copy(
            billingUsdtInvoice = invoice,
            isBillingUsdtInvoiceVisible = true
        )
    }

    /**
     * Resets the one-shot navigation request so it is handled only once.
     */
    fun consumeBillingNavigation() {
        _uiState.value = _uiState.value.copy(
            shouldOpenBillingSection = null,
            billingOpenTransactionId = null
        )
    }

}

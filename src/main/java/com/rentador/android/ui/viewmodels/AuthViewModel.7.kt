package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.R
import com.rentador.android.data.model.BillingConfigData
import com.rentador.android.data.model.BillingPlanInfo
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.data.model.BillingTransaction
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.data.repository.AuthRepository
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()
    private var billingPendingTransactionId: String? = null
    private var billingPollingJob: Job? = null

    /**
     * Plan precedence is the explicit code, then the subscription's plan code, then the first
     * plan. Codes are compared trimmed and lowercased, so " Pro " matches "pro".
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

    private fun startBillingPolling() {
        // Cancelling any running loop first keeps a single poller writing uiState and clearing the
        // pending marker.
        stopBillingPolling()
        billingPollingJob = viewModelScope.launch {
            val startedAt = System.currentTimeMillis()
            // Refreshing before the first pass makes the checks below read current server data
            // instead of the state from before polling began.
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
                // True while a USDT conflict dialog for this same invoice is waiting to be shown;
                // the invoice is then left as it is rather than rebuilt.
                val shouldShowPendingDialog = state.billingPendingUsdtConflict?.existingInvoice?.id == pendingId &&
                    !state.showUsdtInvoiceDialog
                val isServerConfirmedActive = isPendingBillingTransactionServerConfirmed(
                    subscription = state.billingSubscription,
                    pendingTransactionId = pendingId
                )

                if (pendingId.isBlank()) {
                    clearPendingBillingTransactionMarker()
                    _uiState.value = state.copy(
                        isBillingPolling = false,
                        billingTransactionId = null
                    )
                    break
                }
                // The transaction may not be listed yet right after creation. Polling only
                // continues while the displayed USDT invoice has the pending id, and this branch
                // has no time limit.
                if (pendingTransaction == null) {
                    if (state.billingUsdtInvoice?.id != pendingId) {
                        clearPendingBillingTransactionMarker()
                        _uiState.value = state.copy(
                            isBillingPolling = false,
                            billingTransactionId = null
                        )
                        break
                    }
                    delay(3_000L)
                } else {
                    // Later breaks copy from the snapshot `state`, so this invoice update is not
                    // carried into those final states.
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
                            isBillingPolling = false,
                            billingMessage = text(R.string.auth_vm_subscription_active),
                            billingUsdtInvoice = null,
                            billingTransactionId = null,
                            showUsdtInvoiceDialog = false
                        )
                        break
                    }
                    if (pendingStatus == "failed" || pendingStatus == "canceled" || pendingStatus == "expired" || pendingStatus == "refunded") {
                        clearPendingBillingTransactionMarker()
                        _uiState.value = state.copy(
                            isBillingPolling = false,
                            billingError = text(R.string.auth_vm_payment_not_completed),
                            billingTransactionId = null
                        )
                        break
                    }
                    // Only non-USDT payments give up after 90 seconds. A USDT payment keeps
                    // polling until it is confirmed or reaches a terminal status.
                    if (
                        !isUsdtPending &&
                        System.currentTimeMillis() - startedAt >= 90_000L
                    ) {
                        clearPendingBillingTransactionMarker()
                        _uiState.value = state.copy(
                            isBillingPolling = false,
                            billingMessage = text(R.string.auth_vm_payment_still_processing),
                            billingTransactionId = null
                        )
                        break
                    }
                    delay(3_000L)
                }
                refreshBillingInternal(false)
            }
        }
    }

    /**
     * An active subscription from an older transaction returns false. For example, status "active"
     * with lastTransactionId "a" and pending "b" is not confirmed.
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
     * Clears both the stored id and the in-memory copy, so a restarted loop or a new screen does
     * not resume the finished payment.
     */
    private suspend fun clearPendingBillingTransactionMarker() {
        authRepository.clearPendingBillingTransactionId()
        billingPendingTransactionId = null
    }

    private fun resolveUsdtInvoiceState(
        existingInvoice: BillingUsdtInvoiceData?,
        transactions: List<BillingTransaction>
    ): BillingUsdtInvoiceData? {
        val pendingInvoiceId = existingInvoice?.id?.trim().orEmpty()
        val pendingTxId = billingPendingTransactionId?.trim().orEmpty()
        // An invoice already shown takes priority over the stored pending transaction id. With
        // neither, there is no USDT invoice to show.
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
        // Keeps the invoice already shown while its transaction is still missing from the list.
        if (existingInvoice != null && existingInvoice.id == targetId) {
            return existingInvoice
        }
        return null
    }

}

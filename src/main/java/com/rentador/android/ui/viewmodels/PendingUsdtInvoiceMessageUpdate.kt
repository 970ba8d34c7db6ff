/*
 * Quietly refreshes billing, then checks whether the trimmed pending id matches a refreshed
 * transaction whose provider is usdt_trc20. On a match it rebuilds that invoice from the
 * transaction, puts the message in billingError and restarts polling.
 */
package com.rentador.android.ui.viewmodels

class PendingUsdtInvoiceMessageUpdate(
    private val viewModel: AuthViewModel,
    private val message: String,
) {
    suspend fun run() {
        viewModel.refreshBillingInternal(showLoading = false)
        val s = viewModel._uiState.value
        val pendingUsdt = viewModel.billingPendingTransactionId?.trim()
            ?.takeIf { id -> id.isNotBlank() }
            ?.let { targetId -> s.billingTransactions.firstOrNull { txn -> txn.id == targetId } }
            ?: return
        // The provider is trimmed and lowercased first, so " USDT_TRC20 " still passes. Any other
        // provider returns with no change.
        if (pendingUsdt.provider.trim().lowercase() != "usdt_trc20") {
            return
        }

        // Restore the pending USDT invoice in the state and resume polling.
        viewModel._uiState.value = s.copy(
            billingLoading = false,
            billingProcessing = true,
            billingError = message,
            billingUsdtInvoice = viewModel.buildUsdtInvoiceFromTransaction(
                transaction = pendingUsdt,
                fallback = s.billingUsdtInvoice,
            ),
            billingPolling = true,
        )
        viewModel.startBillingPolling()
    }
}

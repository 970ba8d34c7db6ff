/*
 * Refreshes billing without the loading flag, then finds the pending transaction in the refreshed
 * list. Only a usdt_trc20 match gets its invoice rebuilt, the formatted error shown, processing
 * and polling set, and polling started.
 */
package com.rentador.android.ui.viewmodels

class PendingUsdtInvoiceErrorUpdate(
    private val viewModel: AuthViewModel,
    private val formattedError: String,
) {
    suspend fun run() {
        viewModel.refreshBillingInternal(showLoading = false)
        val s = viewModel._uiState.value
        // The id is trimmed first. A null, blank or unmatched id ends the run, leaving the state
        // as the refresh set it.
        val pendingUsdt = viewModel.billingPendingTransactionId?.trim()
            ?.takeIf { id -> id.isNotBlank() }
            ?.let { targetId -> s.billingTransactions.firstOrNull { txn -> txn.id == targetId } }
            ?: return
        if (pendingUsdt.provider.trim().lowercase() != "usdt_trc20") {
            return
        }

        // Restore the pending USDT invoice in the state and resume polling.
        viewModel._uiState.value = s.copy(
            billingLoading = false,
            billingProcessing = true,
            billingError = formattedError,
            billingUsdtInvoice = viewModel.buildUsdtInvoiceFromTransaction(
                transaction = pendingUsdt,
                fallback = s.billingUsdtInvoice,
            ),
            billingPolling = true,
        )
        viewModel.startBillingPolling()
    }
}

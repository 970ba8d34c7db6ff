/*
 * Stores a USDT invoice's id as the pending billing transaction through the view model's auth
 * repository.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.BillingUsdtInvoiceData

class PendingBillingInvoiceSaver(
    private val viewModel: AuthViewModel,
    private val data: BillingUsdtInvoiceData,
) {
    suspend fun run() {
        viewModel.authRepository.savePendingBillingTransactionId(data.id)
    }
}

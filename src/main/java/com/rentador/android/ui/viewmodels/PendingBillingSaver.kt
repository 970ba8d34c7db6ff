/*
 * Records the Stripe checkout session's transactionId as the pending billing transaction via the
 * view model's auth repository.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.BillingStripeCheckoutSessionData

class PendingBillingSaver(
    private val viewModel: AuthViewModel,
    private val data: BillingStripeCheckoutSessionData,
) {
    suspend fun run() {
        viewModel.authRepository.savePendingBillingTransactionId(data.transactionId)
    }
}

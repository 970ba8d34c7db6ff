/*
 * A no-argument click callback that stores this transaction's id as the selected payment and then
 * sets the shared profile route to "payment".
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.BillingTransaction

internal class BillingTransactionSelectAction(
    private val transaction: BillingTransaction,
    private val selectedPaymentIdState: MutableState<String?>,
    private val profileRouteState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedPaymentIdState.value = transaction.id
        profileRouteState.value = "payment"
    }
}

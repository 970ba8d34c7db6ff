/*
 * Renders the payment details for the transaction whose id matches the selected payment id, which
 * it reads from shared mutable state that another part of the screen writes.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.BillingTransaction

internal class BillingTransactionDetailsItem(
    private val billingTransactions: List<BillingTransaction>,
    private val selectedPaymentIdState: MutableState<String?>,
    private val onOpenUsdtInvoiceFromTransaction: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The list is scanned by id and the first match wins. If no transaction matches, nothing
        // is drawn.
        val selected = billingTransactions.firstOrNull { transaction ->
            transaction.id == selectedPaymentIdState.value
        }
        if (selected != null) {
            ProfilePaymentDetails(
                transaction = selected,
                onOpenUsdtInvoice = onOpenUsdtInvoiceFromTransaction,
            )
        }
    }
}

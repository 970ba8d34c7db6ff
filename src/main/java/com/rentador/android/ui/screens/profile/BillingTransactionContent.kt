/*
 * Draws one billing transaction row from a lazy list index, pairing it with a click action built
 * from the shared selection and route states.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rentador.android.data.model.BillingTransaction

internal class BillingTransactionContent(
    private val items: List<Any>,
    private val selectedPaymentIdState: MutableState<String?>,
    private val profileRouteState: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // Throws if the indexed item is not a BillingTransaction.
        val transaction = items[index] as BillingTransaction
        // The action is reused across recompositions until the transaction or either state object
        // changes.
        val onClick = remember(selectedPaymentIdState, transaction, profileRouteState) {
            BillingTransactionSelectAction(
                transaction = transaction,
                selectedPaymentIdState = selectedPaymentIdState,
                profileRouteState = profileRouteState,
            )
        }
        ProfileHistoryRow(
            transaction = transaction,
            onClick = onClick,
        )
    }
}

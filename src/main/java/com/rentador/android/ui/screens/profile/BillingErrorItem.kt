package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Shows the billing error as small inline text; unlike ProfileBillingHistoryItem, it requires a
 * non-null message.
 */
internal class BillingErrorItem(
    private val billingHistoryError: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = billingHistoryError,
            color = MaterialTheme.colorScheme.error,
            fontSize = 12.sp,
        )
    }
}

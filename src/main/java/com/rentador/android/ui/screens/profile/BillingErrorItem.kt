package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.rentador.android.R

/**
 * Built with a message, it shows the billing error as small inline text; unlike
 * ProfileBillingHistoryItem, it requires a non-null message. Built with onRefreshBilling, it shows
 * the load error state with a retry button.
 */
internal class BillingErrorItem private constructor(
    private val billingHistoryError: String?,
    private val onRefreshBilling: (() -> Unit)?,
) {
    constructor(billingHistoryError: String) : this(billingHistoryError, null)

    constructor(onRefreshBilling: () -> Unit) : this(null, onRefreshBilling)

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val onRetry = onRefreshBilling
        if (onRetry != null) {
            ProfileEmptyState(
                stringResource(R.string.profile_screen_loaderror),
                stringResource(R.string.profile_screen_errorbody),
            ) {
                // Retry is fully delegated to onRefreshBilling; this item keeps no retry state.
                onRetry()
            }
        } else {
            Text(
                text = billingHistoryError.orEmpty(),
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
            )
        }
    }
}

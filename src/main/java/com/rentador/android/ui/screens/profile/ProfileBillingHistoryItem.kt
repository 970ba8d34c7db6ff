/*
 * Chooses one of three states for the billing history slot from the flags and error text passed in
 * at construction.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class ProfileBillingHistoryItem(
    private val billingLoading: Boolean,
    private val billingHistoryLoading: Boolean,
    private val billingHistoryError: String?,
    private val onRefreshBilling: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Either loading flag takes priority over an error, so error text stays hidden while any
        // load is running.
        if (billingLoading || billingHistoryLoading) {
            CircularProgressIndicator()
        } else if (!billingHistoryError.isNullOrBlank()) {
            ProfileEmptyState(
                title = stringResource(R.string.profile_screen_loaderror),
                body = billingHistoryError,
                onAction = onRefreshBilling,
            )
        } else {
            // Reached only when nothing is loading and there is no error text, and no action is
            // passed.
            ProfileEmptyState(
                title = stringResource(R.string.profile_screen_emptyhistory),
                body = stringResource(R.string.profile_screen_emptyhistorybody),
            )
        }
    }
}

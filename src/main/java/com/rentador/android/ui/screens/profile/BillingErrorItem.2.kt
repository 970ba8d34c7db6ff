package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class BillingErrorItem(
    private val onRefreshBilling: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        ProfileEmptyState(
            stringResource(R.string.profile_screen_loaderror),
            stringResource(R.string.profile_screen_errorbody),
        ) {
            // Retry is fully delegated to onRefreshBilling; this item keeps no retry state.
            onRefreshBilling()
        }
    }
}

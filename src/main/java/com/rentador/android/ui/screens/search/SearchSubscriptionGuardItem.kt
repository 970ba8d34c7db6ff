/*
 * Renders one lazy-list item holding the subscription guard panel, filled from the current search
 * UI state and wired to the caller's profile action and the view model's refresh.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.SearchUiState
import com.rentador.android.ui.viewmodels.SearchViewModel

@Composable
fun LazyItemScope.SearchSubscriptionGuardItem(
    uiState: State<SearchUiState>,
    compact: Boolean,
    onOpenProfile: () -> Unit,
    viewModel: SearchViewModel,
) {
    // A null guard message falls back to the default string resource, and the refresh lambda is
    // remembered per view model so recompositions reuse it.
    SubscriptionGuardPanel(
        message = uiState.value.subscriptionGuardMessage
            ?: stringResource(R.string.search_subscription_guard_default_message),
        status = uiState.value.subscriptionStatus,
        expiresAt = uiState.value.subscriptionExpiresAt,
        onOpenProfile = onOpenProfile,
        onRefresh = remember(viewModel) { { viewModel.refresh() } },
        compact = compact,
    )
}

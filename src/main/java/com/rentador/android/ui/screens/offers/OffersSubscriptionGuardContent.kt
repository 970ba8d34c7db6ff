/*
 * Renders the subscription guard panel as a lazy-list item. It fills the panel from the current
 * offers UI state and sends its actions to the caller's profile callback or to the view model's
 * refresh.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.ui.viewmodels.OffersUiState
import com.rentador.android.ui.viewmodels.OffersViewModel

class OffersSubscriptionGuardContent(
    private val onOpenProfile: () -> Unit,
    private val viewModel: OffersViewModel,
    private val uiState: State<OffersUiState>,
) {
    /**
     * Reading uiState.value here makes the item recompose when the subscription fields change. The
     * refresh lambda is remembered per view model, so the panel keeps a stable callback.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null guard message in the state falls back to the localized default text.
        OffersSubscriptionGuardPanel(
            message = uiState.value.subscriptionGuardMessage
                ?: stringResource(R.string.offers_subscription_guard_default_message),
            subscriptionStatus = uiState.value.subscriptionStatus,
            subscriptionExpiresAt = uiState.value.subscriptionExpiresAt,
            onOpenProfile = onOpenProfile,
            onRefresh = remember(viewModel) { { viewModel.refresh() } },
        )
    }
}

/*
 * Wraps the referral overview card as a lazy list item and turns the shared show-all flag into a
 * callback that can only set it to true.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.rentador.android.ui.viewmodels.AdminReferralUiState

@Composable
internal fun LazyItemScope.AdminReferralOverviewItemContent(
    state: AdminReferralUiState,
    onRetry: () -> Unit,
    showAllStatements: MutableState<Boolean>,
    onSetProgramEnabled: (Boolean) -> Unit,
) {
    // Remembered without keys, so the lambda keeps writing to the MutableState from the first
    // composition, even if a different one is passed later.
    val onShowAllStatements = remember { { showAllStatements.value = true } }
    AdminReferralOverviewCard(
        state = state,
        onRetry = onRetry,
        onToggleShowAllStatements = onShowAllStatements,
        onSetProgramEnabled = onSetProgramEnabled,
    )
}

package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

internal suspend fun EnsureSelectedTabAvailable(
    availableTabs: List<AdminTab>,
    selectedTab: MutableState<AdminTab>
) {
    // Fall back to the first available tab, or STATS when none are available
    if (selectedTab.value !in availableTabs) {
        // With an empty list, STATS is selected even though it isn't available.
        selectedTab.value = availableTabs.firstOrNull() ?: AdminTab.STATS
    }
}

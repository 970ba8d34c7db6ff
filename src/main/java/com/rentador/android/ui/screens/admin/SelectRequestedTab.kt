package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

// Switches to the requested tab only when it differs from the current one and is available.
internal suspend fun selectRequestedTab(
    requestedTab: AdminTab?,
    availableTabs: List<AdminTab>,
    selectedTab: MutableState<AdminTab>,
) {
    // A null, already-selected or unavailable tab is ignored, so selection never moves to an
    // unlisted tab.
    if (requestedTab != null &&
        requestedTab != selectedTab.value &&
        requestedTab in availableTabs
    ) {
        selectedTab.value = requestedTab
    }
}

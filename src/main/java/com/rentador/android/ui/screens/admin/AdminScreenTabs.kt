package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The admin tab selector: one segmented button per available tab. */
@Composable
internal fun SingleChoiceSegmentedButtonRowScope.AdminScreenTabs(
    availableTabs: List<AdminTab>,
    selectedTab: MutableState<AdminTab>,
    scale: Float,
) {
    AdminTabButtons(availableTabs, selectedTab, scale)
}

/** A tab's one-line title. */
@Composable
internal fun AdminTabLabel(tab: AdminTab, scale: Float) {
    AdminTabTitle(tab, scale)()
}

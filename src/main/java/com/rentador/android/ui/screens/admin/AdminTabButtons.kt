/*
 * Renders one segmented button per entry of availableTabs inside a single-choice segmented row,
 * with the selection held in a caller-owned MutableState that every button reads and writes.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rentador.android.ui.util.scaled

@Composable
fun SingleChoiceSegmentedButtonRowScope.AdminTabButtons(
    availableTabs: List<AdminTab>,
    selectedTab: MutableState<AdminTab>,
    scale: Float
) {
    availableTabs.forEachIndexed { index, tab ->
        val isSelected = selectedTab.value == tab
        // The index and total count let itemShape give the first and last buttons the row's outer
        // corners, and clicking writes the tab back into selectedTab, which recomposes every
        // button.
        SegmentedButton(
            selected = isSelected,
            onClick = { selectedTab.value = tab },
            shape = SegmentedButtonDefaults.itemShape(index, availableTabs.size),
            modifier = Modifier.widthIn(min = 110.dp.scaled(scale)),
            label = { AdminTabLabel(tab, scale) }
        )
    }
}

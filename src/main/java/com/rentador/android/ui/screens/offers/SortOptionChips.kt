/*
 * Shows sortOptions as chips whose selection mirrors draftSort, writing each value FlowChips
 * reports on select back into it.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SortOptionChips(
    sortOptions: List<Pair<String, String>>,
    draftSort: MutableState<String>
) {
    FlowChips(
        options = sortOptions,
        selectedValue = draftSort.value,
        onSelect = { draftSort.value = it }
    )
}

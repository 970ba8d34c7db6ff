/*
 * Shows a fixed choice of 12, 24 or 48 items per page as chips and writes the pick into a draft
 * state the caller owns.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class OffersPerPageChips(
    private val draftItemsPerPage: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        // Each option's value is its number as a string, so a picked chip parses back with toInt.
        FlowChips(
            options = listOf(12, 24, 48).map { it.toString() to it.toString() },
            selectedValue = draftItemsPerPage.value.toString(),
            onSelect = remember(draftItemsPerPage) { { value -> draftItemsPerPage.value = value.toInt() } },
        )
    }
}

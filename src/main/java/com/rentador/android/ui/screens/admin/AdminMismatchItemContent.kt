/*
 * Renders one lazy-list row: invoke looks up the mismatch item at the given index and shows it in
 * an AdminMismatchCard.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rentador.android.data.model.SaleOfferMismatchItem

internal class AdminMismatchItemContent(
    private val items: List<SaleOfferMismatchItem>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws here.
        val item = items[index]
        AdminMismatchCard(item = item)
    }
}

package com.rentador.android.ui.screens.offers

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.ui.viewmodels.OffersViewModel

/**
 * Binds one offer to viewModel.markMismatch as a no-argument handler.
 */
internal class MarkMismatchAction(
    private val viewModel: OffersViewModel,
    private val offer: SaleOffer,
) : Function0<Unit> {

    override fun invoke() {
        viewModel.markMismatch(this@MarkMismatchAction.offer)
    }
}

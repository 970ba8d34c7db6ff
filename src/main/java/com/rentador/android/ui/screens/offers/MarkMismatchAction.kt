/*
 * A no-argument callback that passes its fixed sale offer to the view model's markMismatch when
 * invoked.
 */
package com.rentador.android.ui.screens.offers

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

internal class MarkMismatchAction(
    private val viewModel: DealerProfileViewModel,
    private val offer: SaleOffer,
) : () -> Unit {
    override fun invoke() {
        viewModel.markMismatch(offer)
    }
}

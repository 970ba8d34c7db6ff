/*
 * A zero-argument handler that selects its bound offer and makes the contact sheet visible by
 * writing to two shared mutable states.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.SaleOffer

internal class ShowContactSheetAction(
    private val offer: SaleOffer,
    private val selectedOfferDelegate: MutableState<SaleOffer?>,
    private val contactSheetVisibleDelegate: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        // The offer is written first, so when the visibility flag turns true the selected state
        // already holds this offer.
        this@ShowContactSheetAction.selectedOfferDelegate.value = this@ShowContactSheetAction.offer
        this@ShowContactSheetAction.contactSheetVisibleDelegate.value = true
    }
}

/*
 * A callback object that moves the image preview from a search request to one fixed sale offer.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer

internal class ClearImagePreviewAction(
    private val offer: SaleOffer,
    private val imagePreviewRequest: MutableState<SearchOffer?>,
    private val imagePreviewOffer: MutableState<SaleOffer?>,
) : () -> Unit {
    override fun invoke() {
        // Clears the request so that only the offer remains set after the call.
        imagePreviewRequest.value = null
        imagePreviewOffer.value = offer
    }
}

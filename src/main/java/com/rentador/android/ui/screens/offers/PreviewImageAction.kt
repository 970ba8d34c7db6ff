/*
 * A zero-argument handler that writes its bound offer into the shared image-preview state. This
 * replaces any earlier offer, and Compose readers of that state then recompose.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.SaleOffer

internal class PreviewImageAction(
    private val offer: SaleOffer,
    private val imagePreviewOfferDelegate: MutableState<SaleOffer?>,
) : Function0<Unit> {

    override fun invoke() {
        this@PreviewImageAction.imagePreviewOfferDelegate.value = this@PreviewImageAction.offer
    }
}

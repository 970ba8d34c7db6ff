/*
 * A callback that opens the contact sheet for one sale offer, first clearing any selected request.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer

internal class OpenContactSheetAction(
    private val offer: SaleOffer,
    private val selectedRequest: MutableState<SearchOffer?>,
    private val selectedOffer: MutableState<SaleOffer?>,
    private val contactSheetVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        selectedRequest.value = null
        selectedOffer.value = offer
        // Visibility is set last, after the selection is already in place.
        contactSheetVisible.value = true
    }
}

/*
 * Renders one search-request row of a lazy list as a DealerRequestCard, with resolvedDealerName
 * passed as the card's fallback name. Opening contact nulls selectedOffer before storing the
 * request and showing the contact sheet. Opening the image nulls imagePreviewOffer before setting
 * imagePreviewRequest. So after either tap, only the request is selected in that pair.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer

class OfferRequestItemContent(
    private val items: List<SearchOffer>,
    private val resolvedDealerName: String,
    private val selectedOffer: MutableState<SaleOffer?>,
    private val selectedRequest: MutableState<SearchOffer?>,
    private val contactSheetVisible: MutableState<Boolean>,
    private val imagePreviewOffer: MutableState<SaleOffer?>,
    private val imagePreviewRequest: MutableState<SearchOffer?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val request = items[index]
        DealerRequestCard(
            offer = request,
            fallbackName = resolvedDealerName,
            onOpenContact = {
                selectedOffer.value = null
                selectedRequest.value = request
                contactSheetVisible.value = true
            },
            onOpenImage = {
                imagePreviewOffer.value = null
                imagePreviewRequest.value = request
            }
        )
    }
}

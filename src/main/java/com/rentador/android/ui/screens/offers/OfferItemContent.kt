/*
 * Renders one sale-offer row of a lazy list as a DealerOfferCard and routes card taps into shared
 * screen state. Opening contact clears selectedRequest before storing the offer and showing the
 * contact sheet. Opening the image likewise clears imagePreviewRequest before setting
 * imagePreviewOffer. As a result, each handler leaves only the offer set in its pair. Mismatch
 * marking is passed to the view model by offer id.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.viewmodels.DealerProfileUiState
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

class OfferItemContent(
    private val items: List<SaleOffer>,
    private val viewModel: DealerProfileViewModel,
    private val menus: WorkingFeedMenuState,
    private val selectedRequest: MutableState<SearchOffer?>,
    private val selectedOffer: MutableState<SaleOffer?>,
    private val contactSheetVisible: MutableState<Boolean>,
    private val imagePreviewRequest: MutableState<SearchOffer?>,
    private val imagePreviewOffer: MutableState<SaleOffer?>,
    private val uiState: State<DealerProfileUiState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val offer = items[index]
        // The marked and pending flags read uiState.value during composition. This makes the card
        // recompose when those id sets change.
        DealerOfferCard(
            offer = offer,
            onOpenContact = {
                selectedRequest.value = null
                selectedOffer.value = offer
                contactSheetVisible.value = true
            },
            onOpenImage = {
                imagePreviewRequest.value = null
                imagePreviewOffer.value = offer
            },
            onAction = { viewModel.markSaleOfferMismatchByOfferId(offer.id) },
            isMarked = uiState.value.mismatchMarkedOfferIds.contains(offer.id),
            isPending = uiState.value.mismatchPendingOfferIds.contains(offer.id),
            menuState = menus
        )
    }
}

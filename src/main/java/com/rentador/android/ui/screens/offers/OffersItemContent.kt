package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.viewmodels.OffersUiState
import com.rentador.android.ui.viewmodels.OffersViewModel

/**
 * Holds list data, callbacks and shared state holders so each row can be rendered through a plain
 * call; every row writes into the same selectedOffer, imagePreviewOffer and contactSheetVisible
 * holders.
 */
internal class OffersItemContent(
    private val items: List<SaleOffer>,
    private val onOpenDealerProfile: (SaleOffer) -> Unit,
    private val contactSheetVisible: MutableState<Boolean>,
    private val viewModel: OffersViewModel,
    private val menus: WorkingFeedMenuState,
    private val selectedOffer: MutableState<SaleOffer?>,
    private val imagePreviewOffer: MutableState<SaleOffer?>,
    private val uiState: State<OffersUiState>
) {
    // Content of a single offer row in the lazy list; the callbacks are memoized per offer.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise the list lookup throws; the scope parameter is
        // not read.
        val offer = items[index]
        val onDealerProfile = { onOpenDealerProfile(offer) }
        // Sets the chosen offer and shows the contact sheet in one callback, so both state writes
        // arrive together.
        val onContact = {
            selectedOffer.value = offer
            contactSheetVisible.value = true
        }
        val onImagePreview = { imagePreviewOffer.value = offer }
        val onRequest = { viewModel.markMismatch(offer) }
        // Both flags read uiState.value during composition, so this row recomposes whenever the
        // marked or pending id sets change.
        OfferCard(
            offer = offer,
            onOpenDealerProfile = onDealerProfile,
            onContact = onContact,
            onImagePreview = onImagePreview,
            onRequest = onRequest,
            isDead = offer.id in uiState.value.mismatchMarkedOfferIds,
            isMismatchPending = offer.id in uiState.value.mismatchPendingOfferIds,
            menus = menus
        )
    }
}

/*
 * Supplies the rows of the dealer profile list: a header, search and tabs, counts, a condition
 * filter, loading, empty and load-more rows, and one row per offer or request. Most sections call
 * an item object's invoke inside the current LazyItemScope. The offer and request rows share
 * MutableState holders with the screen for the selected item, the contact sheet and the image
 * preview. A tap writes one side of each pair and clears the other.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.viewmodels.DealerProfileTab
import com.rentador.android.ui.viewmodels.DealerProfileUiState
import com.rentador.android.ui.viewmodels.DealerProfileViewModel
import com.rentador.android.util.PhoneCountryInfo

// Sections of DealerProfileScreenContent's list; each renders the item class of the same part.

@Composable
internal fun LazyItemScope.DealerInfoHeader(
    dealerName: String,
    dealerPhone: String,
    countryInfo: PhoneCountryInfo?,
) {
    // Inside with, this refers to the item. The labelled this@DealerInfoHeader passes the list's
    // LazyItemScope as the extension receiver of invoke.
    with(DealerHeaderItem(dealerName, dealerPhone, countryInfo)) { this@DealerInfoHeader.invoke() }
}

/**
 * The search field (its hint follows the tab) above the offers/requests tabs.
 */
@Composable
internal fun LazyItemScope.DealerTabsSection(
    isRequestsTab: Boolean,
    viewModel: DealerProfileViewModel,
    uiState: State<DealerProfileUiState>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both items are invoked with the same outer LazyItemScope, so the search field and the
        // tabs form one list item and scroll together.
        with(DealerSearchItem(isRequestsTab, viewModel, uiState)) { this@DealerTabsSection.invoke() }
        with(DealerTabsItem(viewModel, uiState)) { this@DealerTabsSection.invoke() }
    }
}

/**
 * Counts of the dealer's offers and requests. The server total is used when known; otherwise the
 * loaded count, with "+" while the active tab has more pages.
 */
@Composable
internal fun DealerStatsSection(
    viewModel: DealerProfileViewModel,
    uiState: State<DealerProfileUiState>,
) {
    val state = uiState.value
    // Each flag needs its own tab to be active, so at most one count can carry a "+", and only the
    // active tab's paging decides it.
    val offersMore = state.activeTab == DealerProfileTab.OFFERS && viewModel.hasMore()
    val requestsMore = state.activeTab == DealerProfileTab.REQUESTS && viewModel.hasMore()
    // Example: offersTotal 37 shows "37" with no "+". With offersTotal null, 20 offers loaded and
    // more pages on the offers tab, it shows "20+". Requests have no server total, so their count
    // is always the loaded size.
    val offersCount = state.offersTotal?.toString() ?: "${state.offers.size}${if (offersMore) "+" else ""}"
    val requestsCount = "${state.requests.size}${if (requestsMore) "+" else ""}"
    // The requests load when their tab opens; until then no count is shown.
    val requestsKnown = state.requests.isNotEmpty() || state.activeTab == DealerProfileTab.REQUESTS
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = "${stringResource(R.string.dealer_profile_tab_offers)}: $offersCount",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = stringResource(R.string.dealer_profile_tab_requests) + if (requestsKnown) ": $requestsCount" else "",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
internal fun LazyItemScope.ConditionFilter(
    activeCondition: DealerCondition,
    viewModel: DealerProfileViewModel,
) {
    with(DealerConditionItem(activeCondition, viewModel)) { this@ConditionFilter.invoke() }
}

/**
 * The offer and request variants draw the same loading and load-more rows; only the empty-state
 * texts differ between them.
 */
@Composable
internal fun LoadingOffersPlaceholder() {
    DealerProfileLoadingRow()
}

@Composable
internal fun LoadingRequestsPlaceholder() {
    DealerProfileLoadingRow()
}

@Composable
internal fun NoOffersPlaceholder() {
    DealerProfileEmptyState(text = stringResource(R.string.dealer_profile_empty))
}

@Composable
internal fun NoRequestsPlaceholder() {
    DealerProfileEmptyState(text = stringResource(R.string.dealer_profile_empty_requests))
}

@Composable
internal fun LoadingMoreOffersPlaceholder() {
    DealerProfileLoadingMoreRow()
}

@Composable
internal fun LoadingMoreRequestsPlaceholder() {
    DealerProfileLoadingMoreRow()
}

@Composable
internal fun LazyItemScope.LoadMoreOffersButton(viewModel: DealerProfileViewModel) {
    with(LoadMoreOffersItem(viewModel)) { this@LoadMoreOffersButton.invoke() }
}

@Composable
internal fun LazyItemScope.LoadMoreRequestsButton(viewModel: DealerProfileViewModel) {
    with(LoadMoreRequestsItem(viewModel)) { this@LoadMoreRequestsButton.invoke() }
}

/**
 * One sale offer of the dealer: contact opens the sheet for it, the image opens its preview, and
 * the row action marks it as a mismatch.
 */
@Composable
internal fun SaleOfferRow(
    offer: SaleOffer,
    viewModel: DealerProfileViewModel,
    menus: WorkingFeedMenuState,
    selectedRequest: MutableState<SearchOffer?>,
    selectedOffer: MutableState<SaleOffer?>,
    contactSheetVisible: MutableState<Boolean>,
    imagePreviewRequest: MutableState<SearchOffer?>,
    imagePreviewOffer: MutableState<SaleOffer?>,
    uiState: State<DealerProfileUiState>,
) {
    // remember keeps each callback object stable while the offer stays the same, and the mismatch
    // action is also keyed on viewModel. Both the marked and pending states are membership checks
    // on ID sets in uiState, so the card changes when the view model adds or removes this offer's
    // ID.
    DealerOfferCard(
        offer = offer,
        onOpenContact = remember(offer) { OpenContactSheetAction(offer, selectedRequest, selectedOffer, contactSheetVisible) },
        onOpenImage = remember(offer) { ClearImagePreviewAction(offer, imagePreviewRequest, imagePreviewOffer) },
        onAction = remember(offer, viewModel) { MarkMismatchAction(viewModel, offer) },
        isMarked = offer.id in uiState.value.mismatchMarkedOfferIds,
        isPending = offer.id in uiState.value.mismatchPendingOfferIds,
        menuState = menus,
    )
}

/**
 * One search request of the dealer; each callback clears the offer side before selecting it.
 */
@Composable
internal fun SearchOfferRow(
    request: SearchOffer,
    dealerName: String,
    selectedRequest: MutableState<SearchOffer?>,
    selectedOffer: MutableState<SaleOffer?>,
    contactSheetVisible: MutableState<Boolean>,
    imagePreviewOffer: MutableState<SaleOffer?>,
    imagePreviewRequest: MutableState<SearchOffer?>,
) {
    // Each tap clears the offer side first, so afterwards only the request side is set for the
    // sheet or the preview. Unlike SaleOfferRow, these lambdas are not remembered, and there is no
    // row action. dealerName is passed as the card's fallback name.
    DealerRequestCard(
        offer = request,
        fallbackName = dealerName,
        onOpenContact = {
            selectedOffer.value = null
            selectedRequest.value = request
            contactSheetVisible.value = true
        },
        onOpenImage = {
            imagePreviewOffer.value = null
            imagePreviewRequest.value = request
        },
    )
}

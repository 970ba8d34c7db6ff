/*
 * Shows either a panel for a blocked subscription or a lazy dealer feed, driven entirely by the
 * passed uiState. When not blocked, the list always begins with header, tabs and stats items. On
 * the offers tab only, a condition filter follows. A single when then picks a loading placeholder,
 * an empty placeholder, or rows plus a paging footer, and isRequestsTab decides whether offers or
 * requests are checked. The selection, contact-sheet and image-preview MutableState holders come
 * from the caller and are handed to each row, so rows write them and the caller reacts.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.viewmodels.DealerProfileUiState
import com.rentador.android.ui.viewmodels.DealerProfileViewModel

// Scaffold body of DealerProfileScreen: the subscription guard, or the dealer's offers/requests list
@Composable
internal fun DealerProfileScreenContent(
    innerPadding: PaddingValues,
    listState: androidx.compose.foundation.lazy.LazyListState,
    resolvedDealerName: String,
    resolvedPhone: String,
    countryInfo: com.rentador.android.util.PhoneCountryInfo?,
    uiState: androidx.compose.runtime.State<DealerProfileUiState>,
    isRequestsTab: Boolean,
    viewModel: DealerProfileViewModel,
    activeCondition: DealerCondition,
    menus: WorkingFeedMenuState,
    onOpenProfile: () -> Unit,
    selectedRequest: androidx.compose.runtime.MutableState<SearchOffer?>,
    selectedOffer: androidx.compose.runtime.MutableState<SaleOffer?>,
    contactSheetVisible: androidx.compose.runtime.MutableState<Boolean>,
    imagePreviewRequest: androidx.compose.runtime.MutableState<SearchOffer?>,
    imagePreviewOffer: androidx.compose.runtime.MutableState<SaleOffer?>
) {
    // Checked before anything else, so a blocked subscription also hides the dealer header, tabs
    // and stats, not just the list.
    if (uiState.value.subscriptionBlocked) {
        // A plain Column with verticalScroll rather than a lazy list, since the guard panel is a
        // single item that may still be taller than the screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Uses the string resource when the state carries no message; the last lambda retries
            // by calling viewModel.refresh().
            OffersSubscriptionGuardPanel(
                uiState.value.subscriptionGuardMessage
                    ?: stringResource(R.string.offers_subscription_guard_default_message),
                null,
                null,
                onOpenProfile,
                { viewModel.refresh() }
            )
        }
    } else {
        // The list state is passed in by the caller, so the caller owns the scroll position.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            item {
                DealerInfoHeader(
                    dealerName = resolvedDealerName,
                    dealerPhone = resolvedPhone,
                    countryInfo = countryInfo
                )
            }
            
            item {
                DealerTabsSection(
                    isRequestsTab = isRequestsTab,
                    viewModel = viewModel,
                    uiState = uiState
                )
            }
            
            item {
                DealerStatsSection(
                    viewModel = viewModel,
                    uiState = uiState
                )
            }
            
            // Condition filtering applies to offers only, so the requests tab skips this item.
            if (!isRequestsTab) {
                item {
                    ConditionFilter(activeCondition, viewModel)
                }
            }
            
            when {
                // Loading checks come before the empty checks. An empty list during the first load
                // shows a loading placeholder instead of the empty message. Example: offers empty
                // and isLoadingOffers true gives LoadingOffersPlaceholder, while offers empty and
                // isLoadingOffers false gives NoOffersPlaceholder. When loading with a non-empty
                // list, the branch falls through to the rows.
                !isRequestsTab && uiState.value.isLoadingOffers && uiState.value.offers.isEmpty() -> item {
                    LoadingOffersPlaceholder()
                }
                isRequestsTab && uiState.value.isLoadingRequests && uiState.value.requests.isEmpty() -> item {
                    LoadingRequestsPlaceholder()
                }
                !isRequestsTab && uiState.value.offers.isEmpty() -> item {
                    NoOffersPlaceholder()
                }
                isRequestsTab && uiState.value.requests.isEmpty() -> item {
                    NoRequestsPlaceholder()
                }
                !isRequestsTab -> {
                    // Read once so the key and content lambdas index the same list.
                    val offers = uiState.value.offers
                    // Keys join id and createdAt. LazyColumn requires keys to be unique, so the
                    // list must not hold two entries sharing both values.
                    items(
                        count = offers.size,
                        key = { index -> 
                            val offer = offers[index]
                            "${offer.id}_${offer.createdAt}"
                        }
                    ) { index ->
                        val offer = offers[index]
                        SaleOfferRow(
                                offer = offer,
                                viewModel = viewModel,
                                menus = menus,
                                selectedRequest = selectedRequest,
                                selectedOffer = selectedOffer,
                                contactSheetVisible = contactSheetVisible,
                                imagePreviewRequest = imagePreviewRequest,
                                imagePreviewOffer = imagePreviewOffer,
                                uiState = uiState
                        )
                    }
                    
                    when {
                        // The footer shows a spinner while a page loads, otherwise the button if
                        // more pages remain, otherwise nothing.
                        uiState.value.isLoadingMoreOffers -> {
                            item { LoadingMoreOffersPlaceholder() }
                        }
                        viewModel.hasMore() -> {
                            item { LoadMoreOffersButton(viewModel) }
                        }
                    }
                }
                else -> {
                    val requests = uiState.value.requests
                    items(
                        count = requests.size,
                        key = { index -> 
                            val request = requests[index]
                            "${request.id}_${request.createdAt}"
                        }
                    ) { index ->
                        val request = requests[index]
                        // Unlike offer rows, request rows get no viewModel, menus or uiState; they
                        // get the resolved dealer name instead.
                        SearchOfferRow(
                            request = request,
                            dealerName = resolvedDealerName,
                            selectedRequest = selectedRequest,
                            selectedOffer = selectedOffer,
                            contactSheetVisible = contactSheetVisible,
                            imagePreviewOffer = imagePreviewOffer,
                            imagePreviewRequest = imagePreviewRequest
                        )
                    }
                    
                    when {
                        uiState.value.isLoadingMoreRequests -> {
                            item { LoadingMoreRequestsPlaceholder() }
                        }
                        // The same hasMore() call serves both tabs, with no tab argument passed.
                        viewModel.hasMore() -> {
                            item { LoadMoreRequestsButton(viewModel) }
                        }
                    }
                }
            }
        }
    }
}

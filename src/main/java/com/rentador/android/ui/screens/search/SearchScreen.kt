/*
 * Builds the Search tab from two view models: SearchViewModel's uiState drives the search field,
 * filters, rows and paging, and ReferenceAlertsViewModel's state drives the per-row bells and the
 * alert error line. State that belongs only to the screen sits in remembered holders here: the
 * offer chosen for contact, the offer whose image is previewed, and whether the create-request
 * sheet is open. The contact sheet, image dialog, filter dialog and create-request sheet are
 * composed after the main Box, so they sit over the list. Effects load data once per view model,
 * hydrate alerts when rows change, turn errors into snackbars and close every overlay when the
 * subscription becomes blocked.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.LocalImageLoader
import com.rentador.android.R
import com.rentador.android.data.model.SearchOffer
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.components.ContactDealerSheet
import com.rentador.android.ui.components.DealerMessageContext
import com.rentador.android.ui.components.DealerMessageType
import com.rentador.android.ui.components.FullScreenFilterDialog
import com.rentador.android.ui.components.ReferenceAlertError
import com.rentador.android.ui.components.ServiceRecoveryEffect
import com.rentador.android.ui.components.WorkingFeedHeader
import com.rentador.android.ui.components.WorkingFeedImageDialog
import com.rentador.android.ui.components.rememberFeedPhotoLoader
import com.rentador.android.ui.components.rememberWorkingFeedSearchDismissal
import com.rentador.android.ui.screens.offers.DealerProfileLoadingMoreRow
import com.rentador.android.ui.screens.offers.DealerRequestCard
import com.rentador.android.ui.screens.offers.FeedReferenceAlertBell
import com.rentador.android.ui.screens.offers.FlowChips
import com.rentador.android.ui.screens.offers.buildDealerRequestDisplayText
import com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel
import com.rentador.android.ui.viewmodels.SearchUiState
import com.rentador.android.ui.viewmodels.SearchViewModel
import kotlinx.coroutines.launch

/**
 * The Search tab: dealers' search requests, searched by text with suggestions and recent
 * searches, filtered by region and page size, paged; each row opens the dealer's profile, the
 * contact sheet or the image, and its bell follows the reference's requests. A dealer can post a
 * request of their own. An inactive subscription shows only the guard.
 */
@Composable
fun SearchScreen(
    accountInitials: String = "",
    onProfileClick: () -> Unit = {},
    onOfferClick: (SearchOffer) -> Unit = {},
    contentPadding: PaddingValues = PaddingValues(),
    modifier: Modifier = Modifier,
    viewModel: SearchViewModel = hiltViewModel(),
    alertsViewModel: ReferenceAlertsViewModel = hiltViewModel(),
) {
    // The State object itself is kept and passed to searchItem and SearchSubscriptionGuardItem.
    // uiState is only this composition's snapshot.
    val uiStateDelegate = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState = uiStateDelegate.value
    val alertState = alertsViewModel.uiState.collectAsStateWithLifecycle().value
    // The list's photos and the preview load through the session-bound feed photo loader.
    val feedPhotoLoader = rememberFeedPhotoLoader()
    // The same focus manager is cleared by the dismissal callback, the create-request button and
    // the search item, so they all act on the same focus.
    val focusManager = LocalFocusManager.current
    val listState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }
    val createRequestSheetVisible = remember { mutableStateOf(false) }
    val selectedOffer = remember { mutableStateOf<SearchOffer?>(null) }
    val imagePreviewOffer = remember { mutableStateOf<SearchOffer?>(null) }
    // The list's interaction source is handed to the dismissal helper. Its callback clears focus,
    // tells the view model the field lost focus and hides suggestions, in that order.
    val searchDismissal = rememberWorkingFeedSearchDismissal(source = listState.interactionSource) {
        focusManager.clearFocus()
        viewModel.onSearchFocusChanged(false)
        viewModel.hideSuggestions()
    }

    // Keyed on the view model instance, so the first load runs once per instance rather than on
    // every recomposition.
    LaunchedEffect(viewModel) { viewModel.loadInitial() }
    LaunchedEffect(alertsViewModel) { alertsViewModel.refresh() }
    // The loaded rows' references get their alert state (hydrate fetches only the ones it lacks).
    LaunchedEffect(alertState.enabled, uiState.offers) {
        // Runs again when alerts are switched on or off or the rows change. mapNotNull drops rows
        // that have neither a reference nor a catalogue match.
        alertsViewModel.hydrate("requests", uiState.offers.mapNotNull { it.alertReference })
    }
    ServiceRecoveryEffect(onRecovered = viewModel::onServiceRecovered)
    // showSnackbar suspends until the snackbar is dismissed, and only then does clearError run.
    // That sets the key back to null, and the re-run does nothing. A newer error cancels the wait
    // and shows itself instead.
    LaunchedEffect(uiState.error) {
        uiState.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // Every overlay is closed once the subscription is blocked. The contact sheet and image dialog
    // also check subscriptionBlocked directly, which covers the frame before this effect runs.
    LaunchedEffect(uiState.subscriptionBlocked) {
        if (uiState.subscriptionBlocked) {
            selectedOffer.value = null
            imagePreviewOffer.value = null
            createRequestSheetVisible.value = false
            viewModel.toggleFilters(false)
        }
    }

    // Rebuilt on every composition from uiState. It feeds the chip row and the choice of
    // empty-state subtitle.
    val activeFilters = buildSearchActiveFilters(uiState)

    // A Box, so the snackbar host can be laid over the bottom of the list.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(contentPadding)
            .then(searchDismissal.containerModifier),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            WorkingFeedHeader(
                title = stringResource(R.string.search),
                initials = accountInitials,
                onProfileClick = onProfileClick,
            )
            // Alert errors show above the list, independent of the search state.
            Box(modifier = Modifier.padding(horizontal = 16.dp)) { ReferenceAlertError(alertState.error) }
            // Rows below load their photos through feedPhotoLoader rather than the app's default
            // image loader.
            CompositionLocalProvider(LocalImageLoader provides feedPhotoLoader) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // When blocked, the guard replaces every item, including the search field and
                    // the create button.
                    if (uiState.subscriptionBlocked) {
                        item(key = "subscription_guard") {
                            SearchSubscriptionGuardItem(uiStateDelegate, compact = true, onOpenProfile = onProfileClick, viewModel = viewModel)
                        }
                    } else {
                        item(key = "search") {
                            searchItem(focusManager, viewModel, searchDismissal, activeFilters, uiStateDelegate, createRequestSheetVisible)
                        }
                        if (activeFilters.isNotEmpty()) {
                            item(key = "active_filters") { activeFiltersItem(activeFilters, viewModel) }
                        }
                        // Focus is cleared and suggestions hidden before the sheet opens, so the
                        // search field's dropdown is closed when the sheet appears.
                        item(key = "create_request") {
                            OutlinedButton(
                                onClick = {
                                    focusManager.clearFocus()
                                    viewModel.hideSuggestions()
                                    createRequestSheetVisible.value = true
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                            ) {
                                Text(stringResource(R.string.search_create_request))
                            }
                        }
                        val offers = uiState.offers
                        // Order matters. The spinner shows only while loading with no rows, so a
                        // reload keeps existing rows visible; with no rows and no loading, the
                        // empty state shows.
                        when {
                            uiState.isLoading && offers.isEmpty() -> item(key = "loading") {
                                EmptyState(
                                    stringResource(R.string.search_loading_title),
                                    stringResource(R.string.search_loading_subtitle),
                                    Icons.Default.Search,
                                    showProgress = true,
                                )
                            }
                            offers.isEmpty() -> item(key = "empty") {
                                EmptyState(
                                    stringResource(R.string.search_empty_title),
                                    stringResource(
                                        if (uiState.searchQuery.isNotBlank() || activeFilters.isNotEmpty()) {
                                            R.string.search_empty_filtered_subtitle
                                        } else {
                                            R.string.search_empty_subtitle
                                        },
                                    ),
                                    Icons.Default.Search,
                                )
                            }
                            else -> {
                                // Lazy list keys must be unique, so the id is combined with
                                // createdAt; two rows that share an id but differ in createdAt
                                // still get distinct keys.
                                items(count = offers.size, key = { index -> "${offers[index].id}_${offers[index].createdAt}" }) { index ->
                                    val offer = offers[index]
                                    // Bottom alignment puts each bell level with the bottom edge
                                    // of its card.
                                    Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.Bottom) {
                                        Box(modifier = Modifier.weight(1f)) {
                                            DealerRequestCard(
                                                offer = offer,
                                                fallbackName = "",
                                                onOpenContact = { selectedOffer.value = offer },
                                                onOpenImage = { imagePreviewOffer.value = offer },
                                                onRowClick = { onOfferClick(offer) },
                                            )
                                        }
                                        FeedReferenceAlertBell(alertsViewModel, alertState, "requests", offer.alertReference, offer.id)
                                    }
                                }
                                // The loading-more row takes precedence. The load-more button
                                // appears only when not loading and the view model reports that
                                // pagination is available.
                                if (uiState.isLoadingMore) {
                                    item(key = "loading_more") { DealerProfileLoadingMoreRow() }
                                } else if (viewModel.isPaginationAvailable()) {
                                    item(key = "load_more") {
                                        OutlinedButton(
                                            onClick = viewModel::loadMore,
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(horizontal = 24.dp),
                                        ) {
                                            Text(stringResource(R.string.search_load_more))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // Read once here, so the show flag and the message context below use the same offer.
    val contactOffer = selectedOffer.value
    // The sheet shows only when an offer is chosen and the subscription is not blocked.
    ContactDealerSheet(
        show = contactOffer != null && !uiState.subscriptionBlocked,
        onClose = { selectedOffer.value = null },
        context = contactOffer?.let { offer ->
            DealerMessageContext(
                DealerMessageType.SEARCH_REQUEST,
                offer.originalMessageId,
                offer.dealerName,
                offer.groupName,
                offer.reference,
                offer.dialColor,
                originalText = buildDealerRequestDisplayText(offer),
                dealerPhone = offer.resolvedDealerPhone,
            )
        },
    )

    // Provided again because this dialog sits outside the list's provider.
    CompositionLocalProvider(LocalImageLoader provides feedPhotoLoader) {
        WorkingFeedImageDialog(
            imageUrl = imagePreviewOffer.value?.displayImageFullUrl.takeUnless { uiState.subscriptionBlocked },
            reference = imagePreviewOffer.value?.reference.orEmpty(),
            excerpt = imagePreviewOffer.value?.let(::buildDealerRequestDisplayText).orEmpty(),
            onDismiss = { imagePreviewOffer.value = null },
        )
    }

    // Composed only while the flag is set, so the dialog's draft state is dropped when it closes
    // and seeded again the next time it opens.
    if (uiState.showFilters) {
        SearchFiltersDialog(uiState = uiState, viewModel = viewModel)
    }

    // Held outside the sheet: closing the sheet would cancel a scope of its own before the snackbar shows.
    val scope = rememberCoroutineScope()
    // Resolved during composition because onCreated runs outside composition, where stringResource
    // cannot be called.
    if (createRequestSheetVisible.value) {
        val successMessage = stringResource(R.string.search_create_request_success)
        // onCreated closes the sheet first and shows the snackbar from the screen-level scope
        // declared above.
        CreateRequestSheet(
            viewModel = viewModel,
            onDismiss = { createRequestSheetVisible.value = false },
            onCreated = {
                createRequestSheetVisible.value = false
                scope.launch { snackbarHostState.showSnackbar(successMessage) }
            },
        )
    }
}

/** The reference a row's alert follows: the one the row shows. */
private val SearchOffer.alertReference: String?
    get() = reference?.takeIf { it.isNotBlank() } ?: catalogMatchRef

/**
 * Chips for the filters that differ from their defaults; the keys are the ones
 * activeFiltersItem clears.
 */
@Composable
private fun buildSearchActiveFilters(state: SearchUiState): List<ActiveFilterChipSpec> {
    // Chips are added in a fixed order, region first and then page size, so their order never
    // depends on which filter was set last.
    val chips = mutableListOf<ActiveFilterChipSpec>()
    if (state.countryRegionFilter.isNotBlank()) {
        chips += ActiveFilterChipSpec(key = "countryRegion", label = stringResource(searchRegionLabel(state.countryRegionFilter)))
    }
    // 24 is the page size that gets no chip; choosing 12 or 48 adds one whose label is formatted
    // with that number.
    if (state.itemsPerPage != 24) {
        chips += ActiveFilterChipSpec(key = "itemsPerPage", label = stringResource(R.string.filters_items_per_page_chip, state.itemsPerPage))
    }
    return chips
}

/**
 * Any code not listed, including the empty string, maps to the all-regions label.
 */
private fun searchRegionLabel(region: String): Int = when (region) {
    "eu" -> R.string.search_filters_region_eu
    "usa" -> R.string.search_filters_region_usa
    "uae" -> R.string.search_filters_region_uae
    "asia" -> R.string.search_filters_region_asia
    else -> R.string.search_filters_region_all
}

/**
 * Region and page-size filters. Apply stores both and reloads; reset restores the defaults and
 * reloads.
 */
@Composable
private fun SearchFiltersDialog(uiState: SearchUiState, viewModel: SearchViewModel) {
    // The drafts are seeded from uiState once, when the dialog enters composition; chip taps
    // change only the drafts until Apply.
    val draftRegion = remember { mutableStateOf(uiState.countryRegionFilter) }
    val draftItemsPerPage = remember { mutableIntStateOf(uiState.itemsPerPage) }
    // Reset calls resetFilters before applyFilters, so the reload uses the defaults, and then
    // closes the dialog. Apply stores both drafts before applyFilters for the same reason.
    FullScreenFilterDialog(
        title = stringResource(R.string.search_filters_title),
        onDismiss = { viewModel.toggleFilters(false) },
        resetLabel = stringResource(R.string.filters_clear_all),
        onReset = {
            viewModel.resetFilters()
            viewModel.applyFilters()
            viewModel.toggleFilters(false)
        },
        applyLabel = stringResource(R.string.search_filters_apply),
        onApply = {
            viewModel.updateCountryRegionFilter(draftRegion.value)
            viewModel.updateItemsPerPage(draftItemsPerPage.intValue)
            viewModel.applyFilters()
            viewModel.toggleFilters(false)
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = stringResource(R.string.search_filters_region),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The empty string is the all-regions option, which matches the isNotBlank check that
            // decides whether a region chip is shown.
            FlowChips(
                options = listOf("", "eu", "usa", "uae", "asia").map { it to stringResource(searchRegionLabel(it)) },
                selectedValue = draftRegion.value,
                onSelect = { draftRegion.value = it },
            )
            Text(
                text = stringResource(R.string.search_filters_items_per_page),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Page sizes travel as strings because FlowChips is keyed by strings. toInt only ever
            // parses "12", "24" or "48".
            FlowChips(
                options = listOf(12, 24, 48).map { it.toString() to it.toString() },
                selectedValue = draftItemsPerPage.intValue.toString(),
                onSelect = { draftItemsPerPage.intValue = it.toInt() },
            )
        }
    }
}

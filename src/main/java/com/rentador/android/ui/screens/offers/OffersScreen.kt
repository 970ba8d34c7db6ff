/*
 * Renders the offers feed from OffersViewModel and ReferenceAlertsViewModel state: a lazy list
 * that shows either the subscription guard or the full feed, with the contact sheet, image preview
 * and filters dialog layered outside it. Screen-local choices (which offer is contacted or
 * previewed, whether filters are open, the active segment) live in remembered MutableStates that
 * the item helpers read and write. Effects start the first load and alert refresh, pass errors and
 * notices to a snackbar and then clear them, and keep the segment in step with the condition
 * filter. The filters dialog edits its own drafts and writes them to the view model only on apply
 * or reset.
 */
package com.rentador.android.ui.screens.offers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.LocalImageLoader
import com.rentador.android.R
import com.rentador.android.data.model.ReferenceAlertsState
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.ui.components.ActiveFilterChipSpec
import com.rentador.android.ui.components.ContactDealerSheet
import com.rentador.android.ui.components.DealerMessageContext
import com.rentador.android.ui.components.DealerMessageType
import com.rentador.android.ui.components.FullScreenFilterDialog
import com.rentador.android.ui.components.ReferenceAlertBell
import com.rentador.android.ui.components.ReferenceAlertError
import com.rentador.android.ui.components.ServiceRecoveryEffect
import com.rentador.android.ui.components.WorkingFeedHeader
import com.rentador.android.ui.components.WorkingFeedImageDialog
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.components.rememberFeedPhotoLoader
import com.rentador.android.ui.components.rememberWorkingFeedMenuState
import com.rentador.android.ui.components.rememberWorkingFeedSearchDismissal
import com.rentador.android.ui.screens.search.SearchRecentSearchesPanel
import com.rentador.android.ui.screens.search.SearchSuggestionsPanel
import com.rentador.android.ui.screens.search.SubscriptionGuardPanel
import com.rentador.android.ui.viewmodels.OfferReferenceSuggestion
import com.rentador.android.ui.viewmodels.OffersUiState
import com.rentador.android.ui.viewmodels.OffersViewModel
import com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale

/**
 * The Offers tab: header, search with suggestions and recent searches, the sell segments, active
 * filters, sort, the paged offer rows (each with its reference-alert bell), and the contact sheet,
 * image preview and filter dialog. An inactive subscription shows only the guard.
 */
@Composable
fun OffersScreen(
    accountInitials: String = "",
    onProfileClick: () -> Unit = {},
    onOfferClick: (SaleOffer) -> Unit = {},
    contentPadding: PaddingValues = PaddingValues(),
    modifier: Modifier = Modifier,
    viewModel: OffersViewModel = hiltViewModel(),
    alertsViewModel: ReferenceAlertsViewModel = hiltViewModel(),
) {
    // Both are kept as State objects rather than delegated values, so item helpers can receive
    // them and read .value themselves. Reading .value here subscribes this composable to changes.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val alertState = alertsViewModel.uiState.collectAsStateWithLifecycle()
    // The list's photos and the preview load through the session-bound feed photo loader.
    val feedPhotoLoader = rememberFeedPhotoLoader()
    val focusManager = LocalFocusManager.current
    val menus = rememberWorkingFeedMenuState()
    val listState = rememberLazyListState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Seeded once from the condition at first composition; the condition effect below keeps it
    // updated afterwards.
    val activeTab = remember { mutableStateOf(sellTabFor(uiState.value.condition)) }
    val filtersVisible = remember { mutableStateOf(false) }
    val selectedOffer = remember { mutableStateOf<SaleOffer?>(null) }
    val contactSheetVisible = remember { mutableStateOf(false) }
    val imagePreviewOffer = remember { mutableStateOf<SaleOffer?>(null) }
    // The callback clears focus first, then hides suggestions. When it fires is decided by
    // rememberWorkingFeedSearchDismissal from the list's interaction source and the container
    // modifier applied to the outer Box.
    val searchDismissal = rememberWorkingFeedSearchDismissal(source = listState.interactionSource) {
        focusManager.clearFocus()
        viewModel.hideSuggestions()
    }

    // Keyed on the view model instance, so the initial load runs on entering composition and again
    // only if a different instance is passed.
    LaunchedEffect(viewModel) { viewModel.loadInitial() }
    LaunchedEffect(alertsViewModel) { alertsViewModel.refresh() }
    // The loaded rows' references get their alert state (hydrate fetches only the ones it lacks).
    LaunchedEffect(alertState.value.enabled, uiState.value.offers) {
        // The "offers" direction must be the same one each row passes to FeedReferenceAlertBell,
        // or state.rule will not find the hydrated rules. Rows with no reference are dropped.
        // Keying on enabled means switching alerts on hydrates rows that are already loaded.
        alertsViewModel.hydrate("offers", uiState.value.offers.mapNotNull { it.alertReference })
    }
    // The view model's recovery handler is given to ServiceRecoveryEffect, which decides when to
    // call it.
    ServiceRecoveryEffect(onRecovered = viewModel::onServiceRecovered)
    // The segment follows the condition filter, also when a chip or "clear all" resets it.
    LaunchedEffect(uiState.value.condition) { activeTab.value = sellTabFor(uiState.value.condition) }
    // Runs on first composition and on every start and stop of a scroll, closing any open row or
    // sort menu.
    LaunchedEffect(listState.isScrollInProgress) { menus.close() }
    // showSnackbar suspends until the snackbar goes away, so the error is cleared only after it
    // has been shown. A new error value restarts the effect and cancels the pending wait.
    LaunchedEffect(uiState.value.error) {
        uiState.value.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }
    // The notice shares the same host as errors. SnackbarHostState shows one snackbar at a time,
    // so an error and a notice queue instead of overlapping.
    LaunchedEffect(uiState.value.notice) {
        uiState.value.notice?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearNotice()
        }
    }
    // An inactive subscription closes every sheet and preview.
    LaunchedEffect(uiState.value.subscriptionBlocked) {
        // The key changes on both blocking and unblocking, but only blocking resets anything;
        // unblocking leaves every sheet closed.
        if (uiState.value.subscriptionBlocked) {
            menus.close()
            contactSheetVisible.value = false
            selectedOffer.value = null
            imagePreviewOffer.value = null
            filtersVisible.value = false
        }
    }

    // Recomputed on each recomposition because it reads string resources. The same list drives the
    // search item, the summary row and the empty state.
    val activeFilters = buildOffersActiveFilters(uiState.value)

    // The Box stacks the feed column and the bottom-aligned snackbar, and carries the
    // search-dismissal modifier over the whole screen area.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(contentPadding)
            .then(searchDismissal.containerModifier),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            WorkingFeedHeader(
                title = stringResource(R.string.offers_title),
                initials = accountInitials,
                onProfileClick = onProfileClick,
            )
            Box(modifier = Modifier.padding(horizontal = 16.dp)) { ReferenceAlertError(alertState.value.error) }
            // The loader is provided only around the list, so every row thumbnail inside it uses
            // the feed photo loader.
            CompositionLocalProvider(LocalImageLoader provides feedPhotoLoader) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // While blocked, the guard replaces all feed items, including search and sort.
                    if (uiState.value.subscriptionBlocked) {
                        item(key = "subscription_guard") {
                            with(OffersSubscriptionGuardContent(onProfileClick, viewModel, uiState)) { invoke() }
                        }
                    } else {
                        item(key = "search") {
                            // The helpers get the State objects and MutableStates rather than
                            // snapshots, so they read current values and can write back, for
                            // example to open the filters dialog.
                            with(OffersSearchItem(focusManager, viewModel, searchDismissal, activeFilters, menus, filtersVisible, uiState)) { invoke() }
                        }
                        item(key = "segments") {
                            with(OffersSegmentBarItem(activeTab, viewModel)) { invoke() }
                        }
                        // Fixed string keys let LazyColumn keep the state of later items when this
                        // optional item appears or disappears.
                        if (activeFilters.isNotEmpty()) {
                            item(key = "active_filters") {
                                with(ActiveFilterSummaryItem(activeFilters, viewModel)) { invoke() }
                            }
                        }
                        item(key = "sort") {
                            with(WorkingFeedSortItem(menus, uiState, viewModel)) { invoke() }
                        }
                        // The list is read once so the key and row lambdas index the same snapshot.
                        val offers = uiState.value.offers
                        // Order matters. A load with no rows yet shows the spinner. An empty list
                        // after loading shows the empty item. A reload over existing rows
                        // (isLoading with, say, 5 offers) keeps the rows on screen.
                        when {
                            uiState.value.isLoading && offers.isEmpty() -> item(key = "loading") {
                                DealerProfileLoadingRow()
                            }
                            offers.isEmpty() -> item(key = "empty") {
                                with(EmptyOffersItem(activeFilters, uiState)) { invoke() }
                            }
                            else -> {
                                // Built once per pass over the list content and shared by every
                                // row, which calls it with its own item scope and index.
                                val rowContent = OffersItemContent(offers, onOfferClick, contactSheetVisible, viewModel, menus, selectedOffer, imagePreviewOffer, uiState)
                                // Row keys join id and createdAt, so the same id with a different
                                // createdAt gets a separate key. LazyColumn rejects duplicate
                                // keys, so that pair must be unique within the loaded page.
                                items(
                                    count = offers.size,
                                    key = ItemKeyLambda({ offer -> (offer as SaleOffer).let { "${it.id}_${it.createdAt}" } }, offers),
                                    contentType = ItemContentTypeLambda(NullContentTypeLambda, offers),
                                ) { index ->
                                    Row(verticalAlignment = Alignment.Bottom) {
                                        // The weight gives the row all the width left after the
                                        // fixed 48dp bell slot.
                                        Box(modifier = Modifier.weight(1f)) { rowContent(this@items, index) }
                                        // Indexes the same offers snapshot as the key, and passes
                                        // the row's id as the source of any follow or unfollow.
                                        FeedReferenceAlertBell(alertsViewModel, alertState.value, "offers", offers[index].alertReference, offers[index].id)
                                    }
                                }
                                // A spinner shows while more rows load. Otherwise a load-more item
                                // appears only when the view model reports more pages. With
                                // neither, the list simply ends.
                                if (uiState.value.isLoadingMore) {
                                    item(key = "loading_more") { DealerProfileLoadingMoreRow() }
                                } else if (viewModel.hasMore()) {
                                    item(key = "load_more") {
                                        with(LoadMoreItem(viewModel)) { invoke() }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Drawn after the column inside the same Box, so snackbars sit over the list's bottom edge
        // within the content padding.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }

    // Read once so the sheet's context is built from a single offer value.
    val contactOffer = selectedOffer.value
    // Visibility also requires an active subscription, so a leftover true flag cannot show the
    // sheet while blocked. The context is null when no offer is selected. Closing clears both the
    // flag and the selection.
    ContactDealerSheet(
        show = contactSheetVisible.value && !uiState.value.subscriptionBlocked,
        onClose = {
            contactSheetVisible.value = false
            selectedOffer.value = null
        },
        context = contactOffer?.let { offer ->
            DealerMessageContext(
                DealerMessageType.SALE_OFFER,
                offer.originalMessageId,
                offer.dealerName,
                offer.groupName,
                offer.reference,
                offer.dialColor,
                formatPriceWithCurrency(offer),
                offer.excerpt,
                offer.resolvedDealerPhone,
            )
        },
    )

    // The dialog sits outside the list's provider, so the feed photo loader is provided again for
    // the full image.
    CompositionLocalProvider(LocalImageLoader provides feedPhotoLoader) {
        // The URL is null when no offer is being previewed or the subscription is blocked.
        // Reference and excerpt fall back to empty text.
        WorkingFeedImageDialog(
            imageUrl = imagePreviewOffer.value?.displayImageFullUrl.takeUnless { uiState.value.subscriptionBlocked },
            reference = imagePreviewOffer.value?.reference.orEmpty(),
            excerpt = imagePreviewOffer.value?.excerpt.orEmpty(),
            onDismiss = { imagePreviewOffer.value = null },
        )
    }

    // The dialog is in composition only while open, so its remembered drafts are created again
    // from the current state on each opening and discarded on dismissal.
    if (filtersVisible.value) {
        OffersFiltersDialog(
            uiState = uiState.value,
            viewModel = viewModel,
            onDismiss = { filtersVisible.value = false },
        )
    }
}

/**
 * An offer row: the dealer name opens the dealer's profile, contact opens the sheet, the
 * thumbnail opens the preview, and the row action reports a mismatch ([isDead] once reported).
 */
@Composable
internal fun OfferCard(
    offer: SaleOffer,
    onOpenDealerProfile: () -> Unit,
    onContact: () -> Unit,
    onImagePreview: () -> Unit,
    onRequest: () -> Unit,
    isDead: Boolean,
    isMismatchPending: Boolean,
    menus: WorkingFeedMenuState,
) {
    // Only renames parameters for DealerOfferCard. The dealer-profile action becomes the row
    // click, and the reported-mismatch flag becomes isMarked.
    DealerOfferCard(
        offer = offer,
        onOpenContact = onContact,
        onOpenImage = onImagePreview,
        onAction = onRequest,
        isMarked = isDead,
        isPending = isMismatchPending,
        menuState = menus,
        onRowClick = onOpenDealerProfile,
    )
}

/** The reference a row's alert follows: the one the row shows. */
private val SaleOffer.alertReference: String?
    get() = reference?.takeIf { it.isNotBlank() } ?: catalogMatchRef

/**
 * A feed row's reference-alert bell, shown once the alerts view model holds the reference's rule
 * (it loads them only where alerts are on and permitted); a tap follows or unfollows the reference
 * from that row.
 */
@Composable
internal fun FeedReferenceAlertBell(
    alerts: ReferenceAlertsViewModel,
    state: ReferenceAlertsState,
    direction: String,
    reference: String?,
    sourceOfferId: String,
) {
    // While alerts are on the bell's place is kept, so rows keep their width as the rules arrive.
    // Beside a bottom-aligned row it stands level with the row's actions, above the row's 14dp
    // bottom padding and its divider.
    if (!state.enabled) return
    Box(modifier = Modifier.padding(bottom = 15.dp).size(48.dp)) {
        // With no reference, or before the rule for it has arrived, the Box is left empty and
        // keeps its reserved slot.
        val rule = reference?.let { state.rule(direction, it) } ?: return@Box
        // A tap sends the opposite of the rule's current active flag. busy comes from the alert
        // state for this direction and reference.
        ReferenceAlertBell(
            reference = rule.reference,
            direction = direction,
            active = rule.active,
            busy = state.busy(direction, rule.reference),
            onClick = { alerts.setRule(direction, rule.reference, !rule.active, sourceOfferId = sourceOfferId) },
        )
    }
}

/**
 * The sell segments: all, new and used offers.
 */
@Composable
internal fun OffersSegmentBar(
    activeTab: SellTab,
    onSelect: (SellTab) -> Unit,
) {
    // Each tab gets weight 1f, so the three segments share the row width equally.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        listOf(
            SellTab.ALL_ON_SELL to R.string.offers_tab_all_on_sell,
            SellTab.NEW to R.string.offers_tab_new,
            SellTab.USED to R.string.offers_tab_used,
        ).forEach { (tab, textRes) ->
            DealerPrimaryTab(
                modifier = Modifier.weight(1f),
                text = stringResource(textRes),
                selected = activeTab == tab,
                onClick = { onSelect(tab) },
            )
        }
    }
}

/**
 * Puts a small title above the shared suggestions panel and passes selection straight through.
 */
@Composable
internal fun OffersSuggestionsPanel(
    suggestions: List<OfferReferenceSuggestion>,
    onSuggestionSelected: (OfferReferenceSuggestion) -> Unit,
) {
    Column {
        Text(
            text = stringResource(R.string.offers_suggestions_title),
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        SearchSuggestionsPanel(suggestions = suggestions, onSelect = onSuggestionSelected)
    }
}

/**
 * Maps the offers screen's callback names onto the shared recent-searches panel without adding
 * behaviour.
 */
@Composable
internal fun OffersRecentSearchesPanel(
    searches: List<String>,
    onSearchSelected: (String) -> Unit,
    onRemoveSearch: (String) -> Unit,
    onClearAll: () -> Unit,
) {
    SearchRecentSearchesPanel(
        recentSearches = searches,
        onSelectRecentSearch = onSearchSelected,
        onRemoveRecentSearch = onRemoveSearch,
        onClearRecentSearches = onClearAll,
    )
}

/**
 * Exposes OffersSuggestionsOverlayContent as a ColumnScope call, building it with the focus
 * manager, view model and state it reads.
 */
@Composable
internal fun ColumnScope.SuggestionsOverlayContent(
    focusManager: androidx.compose.ui.focus.FocusManager,
    viewModel: OffersViewModel,
    uiState: State<OffersUiState>,
) {
    with(OffersSuggestionsOverlayContent(focusManager, viewModel, uiState)) { invoke() }
}

/**
 * Always uses the full-size guard layout (compact = false), with profile and refresh actions
 * passed through.
 */
@Composable
internal fun OffersSubscriptionGuardPanel(
    message: String,
    subscriptionStatus: String?,
    subscriptionExpiresAt: String?,
    onOpenProfile: () -> Unit,
    onRefresh: () -> Unit,
) {
    SubscriptionGuardPanel(
        message = message,
        status = subscriptionStatus,
        expiresAt = subscriptionExpiresAt,
        onOpenProfile = onOpenProfile,
        onRefresh = onRefresh,
        compact = false,
    )
}

/**
 * Only "new" and "used" have their own segment. null, "vintage" or any other condition selects the
 * all-offers segment.
 */
private fun sellTabFor(condition: String?): SellTab = when (condition) {
    "new" -> SellTab.NEW
    "used" -> SellTab.USED
    else -> SellTab.ALL_ON_SELL
}

/**
 * One chip per filter that differs from its default; the keys are the ones
 * [ActiveFilterSummaryItem] clears.
 */
@Composable
private fun buildOffersActiveFilters(state: OffersUiState): List<ActiveFilterChipSpec> {
    // The chips follow a fixed order: condition, currency, month, year, price, sort, then items
    // per page.
    val chips = mutableListOf<ActiveFilterChipSpec>()
    // Known conditions get a localized label; any other value is shown as it stands.
    state.condition?.let { condition ->
        val label = when (condition) {
            "new" -> stringResource(R.string.offers_filters_condition_new)
            "used" -> stringResource(R.string.offers_filters_condition_used)
            "vintage" -> stringResource(R.string.offers_filters_condition_vintage)
            else -> condition
        }
        chips += ActiveFilterChipSpec(key = "condition", label = label)
    }
    state.currency?.let { chips += ActiveFilterChipSpec(key = "currency", label = it) }
    // Expects a month in 1..12, the range Month.of accepts.
    state.month?.let { month ->
        chips += ActiveFilterChipSpec(key = "month", label = Month.of(month).getDisplayName(TextStyle.FULL, Locale.getDefault()))
    }
    state.year?.let { chips += ActiveFilterChipSpec(key = "year", label = stringResource(R.string.filters_year_chip, it)) }
    // At most one price chip: both bounds give a range chip, and one bound gives a "from" or "to"
    // chip. For example, min 1500.0 and no max gives a "from" chip with "1500".
    val min = state.minPrice?.let(::formatFilterAmount)
    val max = state.maxPrice?.let(::formatFilterAmount)
    val priceLabel = when {
        min != null && max != null -> stringResource(R.string.filters_price_range_chip, min, max)
        min != null -> stringResource(R.string.filters_price_from_chip, min)
        max != null -> stringResource(R.string.filters_price_to_chip, max)
        else -> null
    }
    priceLabel?.let { chips += ActiveFilterChipSpec(key = "price", label = it) }
    // A blank or null sort is the default order and gets no chip. Unknown sort keys are shown raw.
    state.sort?.takeIf { it.isNotBlank() }?.let { sort ->
        val label = when (sort) {
            "price_asc" -> stringResource(R.string.working_feed_sort_price_asc)
            "price_desc" -> stringResource(R.string.working_feed_sort_price_desc)
            else -> sort
        }
        chips += ActiveFilterChipSpec(key = "sort", label = label)
    }
    // 24 is treated as the default page size, so only other sizes, such as 48, produce a chip.
    if (state.itemsPerPage != 24) {
        chips += ActiveFilterChipSpec(key = "itemsPerPage", label = stringResource(R.string.filters_items_per_page_chip, state.itemsPerPage))
    }
    return chips
}

/**
 * Whole amounts drop the fraction, so 2000.0 becomes "2000". Others keep Double's text, so 99.95
 * stays "99.95".
 */
private fun formatFilterAmount(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

/**
 * Full-screen filters. The fields edit drafts; apply hands them to the view model and reloads,
 * reset clears every filter and reloads.
 */
@Composable
private fun OffersFiltersDialog(
    uiState: OffersUiState,
    viewModel: OffersViewModel,
    onDismiss: () -> Unit,
) {
    // The drafts are seeded once when the dialog enters composition. Later state changes do not
    // reach them while it stays open. A null condition or currency becomes the empty value of the
    // "any" chip.
    val draftCondition = remember { mutableStateOf(uiState.condition.orEmpty()) }
    val draftCurrency = remember { mutableStateOf(uiState.currency.orEmpty()) }
    val draftMonth: MutableState<Int?> = remember { mutableStateOf(uiState.month) }
    val yearInput = remember { mutableStateOf(uiState.year.orEmpty()) }
    // Uses the same formatting as the chips, so reopening shows "2000" rather than "2000.0" in the
    // field.
    val minPriceInput = remember { mutableStateOf(uiState.minPrice?.let(::formatFilterAmount).orEmpty()) }
    val maxPriceInput = remember { mutableStateOf(uiState.maxPrice?.let(::formatFilterAmount).orEmpty()) }
    val draftSort = remember { mutableStateOf(uiState.sort.orEmpty()) }
    val draftItemsPerPage = remember { mutableIntStateOf(uiState.itemsPerPage) }
    val anyLabel = stringResource(R.string.offers_filters_any)
    // The newest option uses an empty key. On apply, a blank sort draft is sent to the view model
    // as null.
    val sortOptions = listOf(
        "" to stringResource(R.string.working_feed_sort_newest),
        "price_asc" to stringResource(R.string.working_feed_sort_price_asc),
        "price_desc" to stringResource(R.string.working_feed_sort_price_desc),
    )
    // Reset ignores the drafts, clears every filter and reloads. Apply writes every draft first,
    // then hides suggestions, then triggers a single reload. Price text that does not parse
    // becomes null.
    FullScreenFilterDialog(
        title = stringResource(R.string.offers_filters_title),
        onDismiss = onDismiss,
        resetLabel = stringResource(R.string.offers_filters_clear),
        onReset = {
            viewModel.clearFilters()
            viewModel.applyFilters()
            onDismiss()
        },
        applyLabel = stringResource(R.string.offers_filters_apply),
        onApply = {
            viewModel.updateCondition(draftCondition.value)
            viewModel.updateCurrency(draftCurrency.value)
            viewModel.updateMonth(draftMonth.value)
            viewModel.updateYear(yearInput.value)
            viewModel.updatePriceRange(minPriceInput.value.toDoubleOrNull(), maxPriceInput.value.toDoubleOrNull())
            viewModel.updateSort(draftSort.value.ifBlank { null })
            viewModel.updateItemsPerPage(draftItemsPerPage.intValue)
            viewModel.hideSuggestions()
            viewModel.applyFilters()
            onDismiss()
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            FilterSectionTitle(stringResource(R.string.offers_filters_condition))
            // The condition options match the values buildOffersActiveFilters labels, so an
            // applied choice shows a localized chip.
            FlowChips(
                options = listOf(
                    "" to anyLabel,
                    "new" to stringResource(R.string.offers_filters_condition_new),
                    "used" to stringResource(R.string.offers_filters_condition_used),
                    "vintage" to stringResource(R.string.offers_filters_condition_vintage),
                ),
                selectedValue = draftCondition.value,
                onSelect = { draftCondition.value = it },
            )
            FilterSectionTitle(stringResource(R.string.offers_filters_currency))
            // A fixed set of currency codes, each used both as value and label, after the "any"
            // option.
            FlowChips(
                options = listOf("" to anyLabel) + listOf("USD", "EUR", "GBP", "AED", "HKD").map { it to it },
                selectedValue = draftCurrency.value,
                onSelect = { draftCurrency.value = it },
            )
            FilterSectionTitle(stringResource(R.string.offers_filters_date))
            // The date and price rows receive the MutableStates themselves and write straight into
            // the drafts.
            DateFilterRow(draftMonth = draftMonth, yearInput = yearInput)
            FilterSectionTitle(stringResource(R.string.offers_filters_price_range))
            PriceFilterRow(minPriceInput = minPriceInput, maxPriceInput = maxPriceInput)
            FilterSectionTitle(stringResource(R.string.offers_filters_sort_title))
            SortOptionChips(sortOptions = sortOptions, draftSort = draftSort)
            FilterSectionTitle(stringResource(R.string.offers_filters_items_per_page))
            // The helper is constructed with the page-size draft and then invoked right away to
            // render its chips.
            OffersPerPageChips(draftItemsPerPage)()
        }
    }
}

@Composable
private fun FilterSectionTitle(text: String) {
    // Section headings all share labelLarge with the onSurfaceVariant colour.
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/*
 * Shows one dealer's profile: a header with name, phone and country, a tab for sale offers or
 * search requests, and a list of rows, with snackbars, a contact sheet and a full-size image
 * preview layered on top. DealerProfileScreen reads DealerProfileUiState from the view model,
 * passes it to initialize whenever the navigation arguments change, and hands the state plus
 * several screen-local MutableState holders to DealerProfileScreenContent. The content writes to
 * those holders to open the sheet or preview, and this screen reads them back to build the sheet's
 * message context and the dialog's image. The card composables turn SaleOffer and SearchOffer into
 * WorkingFeedRowData through shared formatting helpers for amounts, phones, request text and
 * relative age.
 */
package com.rentador.android.ui.screens.offers

import android.os.Build
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.LocalImageLoader
import com.rentador.android.R
import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer
import com.rentador.android.ui.components.ContactDealerSheet
import com.rentador.android.ui.components.DealerMessageContext
import com.rentador.android.ui.components.DealerMessageType
import com.rentador.android.ui.components.ServiceRecoveryEffect
import com.rentador.android.ui.components.WorkingFeedAction
import com.rentador.android.ui.components.WorkingFeedHeader
import com.rentador.android.ui.components.WorkingFeedMenuState
import com.rentador.android.ui.components.WorkingFeedRow
import com.rentador.android.ui.components.WorkingFeedRowData
import com.rentador.android.ui.components.WorkingFeedImageDialog
import com.rentador.android.ui.components.WorkingFeedSearchField
import com.rentador.android.ui.components.rememberFeedPhotoLoader
import com.rentador.android.ui.components.rememberWorkingFeedMenuState
import com.rentador.android.ui.components.workingFeedDealerName
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.espresso
import com.rentador.android.ui.util.buildDealerInitials
import com.rentador.android.ui.viewmodels.DealerProfileTab
import com.rentador.android.ui.viewmodels.DealerProfileUiState
import com.rentador.android.ui.viewmodels.DealerProfileViewModel
import com.rentador.android.util.PhoneCountryInfo
import com.rentador.android.util.inferPhoneCountryInfo
import com.rentador.android.util.normalizePhoneDigits
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.ranges.coerceAtLeast

/**
 * Built once on first use and shared by every caller. The "#,###" pattern groups thousands and
 * keeps no fraction digits, so 12500 becomes "12,500", and 1234.56 is rounded to "1,235".
 */
private val dealerAmountFormatter by lazy {
    DecimalFormat(
        "#,###",
        DecimalFormatSymbols(Locale.US).apply {
            // Separators are fixed on US symbols, so amounts format the same whatever the device
            // locale is.
            groupingSeparator = ','
            decimalSeparator = '.'
        }
    )
}

/**
 * Top-level screen. It only wires state and callbacks; the header, tabs and list are drawn by
 * DealerProfileScreenContent, while the contact sheet and image dialog are drawn here after the
 * Scaffold, so they sit above it.
 */
@Composable
fun DealerProfileScreen(
    dealerName: String,
    dealerJid: String?,
    dealerPhone: String?,
    onBack: () -> Unit,
    onProfileClick: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DealerProfileViewModel = hiltViewModel(),
) {
    // Sends system back presses to onBack, the same callback the header's back arrow uses.
    BackHandler(onBack = onBack)
    // The State object is kept alongside the delegated value because the content composable takes
    // the State itself rather than a snapshot of it.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state by uiState
    // Calls the view model's onServiceRecovered whenever ServiceRecoveryEffect reports a recovery.
    ServiceRecoveryEffect(onRecovered = viewModel::onServiceRecovered)
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val menuState = rememberWorkingFeedMenuState()
    val listState = rememberLazyListState()
    val isScrolling = listState.isScrollInProgress
    val activeTab = state.activeTab

    // Runs on first composition and again each time scrolling starts or stops or the tab changes,
    // so an open row menu never stays attached to a row that has moved or disappeared.
    LaunchedEffect(isScrolling, activeTab) {
        menuState.close()
    }
    // A literal notice wins over a resource notice. showSnackbar suspends until the snackbar is
    // dismissed, and only then is the notice cleared. If a new notice arrives first, the effect
    // restarts and shows the new one instead.
    LaunchedEffect(state.notice, state.noticeRes) {
        val message = state.notice
            ?: state.noticeRes?.let { context.getString(it) }
        if (message != null) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearNotice()
        }
    }

    // Re-runs initialize only when one of the three navigation arguments changes, not on every
    // recomposition.
    LaunchedEffect(dealerName, dealerJid, dealerPhone) {
        viewModel.initialize(
            dealerName = dealerName,
            dealerJid = dealerJid,
            dealerPhone = dealerPhone,
        )
    }

    // Same show-then-clear pattern as notices: the error stays in state until its snackbar has
    // finished.
    LaunchedEffect(state.error) {
        state.error?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearError()
        }
    }

    // Matched without regard to case, so "New" selects NEW. A null or any other condition string
    // falls back to ALL.
    val dealerCondition = when (state.condition?.lowercase(Locale.getDefault())) {
        "new" -> DealerCondition.NEW
        "used" -> DealerCondition.USED
        else -> DealerCondition.ALL
    }
    // The name from state wins unless it is blank; the navigation argument covers the time before
    // the view model has supplied one.
    val displayDealerName = workingFeedDealerName(state.dealerName.ifBlank { dealerName })
    val displayDealerPhone = state.dealerPhone ?: dealerPhone
    // Keyed on the phone, so country inference runs again only when the displayed phone changes.
    val dealerPhoneInfo = remember(displayDealerPhone) {
        inferPhoneCountryInfo(displayDealerPhone)
    }
    val isRequestsTab = state.activeTab == DealerProfileTab.REQUESTS
    // These holders live only on this screen. The content sets them from row clicks, and the sheet
    // and dialog below read and reset them.
    val showContactSheet = remember { mutableStateOf(false) }
    val selectedSaleOffer = remember { mutableStateOf<SaleOffer?>(null) }
    val selectedSearchOffer = remember { mutableStateOf<SearchOffer?>(null) }
    val imagePreviewSaleOffer = remember { mutableStateOf<SaleOffer?>(null) }
    val imagePreviewSearchOffer = remember { mutableStateOf<SearchOffer?>(null) }
    // The list's photos and the preview load through the session-bound feed photo loader.
    val feedPhotoLoader = rememberFeedPhotoLoader()

    // A blocked subscription closes every open menu, sheet and preview.
    LaunchedEffect(state.subscriptionBlocked) {
        if (state.subscriptionBlocked) {
            menuState.close()
            showContactSheet.value = false
            selectedSaleOffer.value = null
            selectedSearchOffer.value = null
            imagePreviewSaleOffer.value = null
            imagePreviewSearchOffer.value = null
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            WorkingFeedHeader(
                title = stringResource(R.string.dealer_profile_title),
                initials = "",
                onProfileClick = null,
                onBack = onBack,
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
        containerColor = AppWhite,
    ) { paddingValues ->
        CompositionLocalProvider(LocalImageLoader provides feedPhotoLoader) {
            // Phone is passed as an empty string when neither state nor the argument has one.
            DealerProfileScreenContent(
                innerPadding = paddingValues,
                listState = listState,
                resolvedDealerName = displayDealerName,
                resolvedPhone = displayDealerPhone.orEmpty(),
                countryInfo = dealerPhoneInfo,
                uiState = uiState,
                isRequestsTab = isRequestsTab,
                viewModel = viewModel,
                activeCondition = dealerCondition,
                menus = menuState,
                onOpenProfile = onProfileClick,
                selectedRequest = selectedSearchOffer,
                selectedOffer = selectedSaleOffer,
                contactSheetVisible = showContactSheet,
                imagePreviewRequest = imagePreviewSearchOffer,
                imagePreviewOffer = imagePreviewSaleOffer,
            )
        }
    }

    // Even if the flag is still set, the sheet stays hidden while the subscription is blocked.
    val showContactSheetState = showContactSheet.value && !state.subscriptionBlocked
    val selectedRequest = selectedSearchOffer.value
    val selectedOffer = selectedSaleOffer.value
    ContactDealerSheet(
        show = showContactSheetState,
        onClose = {
            showContactSheet.value = false
            selectedSaleOffer.value = null
            selectedSearchOffer.value = null
        },
        context = when {
            // A selected request takes precedence over a selected offer when both are set. With
            // neither set, the sheet gets a null context.
            selectedRequest != null -> DealerMessageContext(
                DealerMessageType.SEARCH_REQUEST,
                selectedRequest.originalMessageId,
                selectedRequest.dealerName.ifBlank { displayDealerName },
                selectedRequest.groupName,
                selectedRequest.reference,
                selectedRequest.dialColor,
                originalText = buildDealerRequestDisplayText(selectedRequest),
                dealerPhone = selectedRequest.resolvedDealerPhone,
            )
            // Arguments here are positional, so the formatted price and then the excerpt fill the
            // slots after dial colour. Their order must follow DealerMessageContext's parameter
            // list.
            selectedOffer != null -> DealerMessageContext(
                DealerMessageType.SALE_OFFER,
                selectedOffer.originalMessageId,
                selectedOffer.dealerName.ifBlank { displayDealerName },
                selectedOffer.groupName,
                selectedOffer.reference,
                selectedOffer.dialColor,
                formatPriceWithCurrency(selectedOffer),
                selectedOffer.excerpt,
                selectedOffer.resolvedDealerPhone,
            )
            else -> null
        },
    )

    CompositionLocalProvider(LocalImageLoader provides feedPhotoLoader) {
        // The sale-offer preview wins over the request preview. A null URL, including any URL
        // while the subscription is blocked, keeps the dialog from showing an image. Dismissing
        // clears both holders.
        WorkingFeedImageDialog(
            imageUrl = (imagePreviewSaleOffer.value?.displayImageFullUrl
                ?: imagePreviewSearchOffer.value?.displayImageFullUrl)
                .takeUnless { state.subscriptionBlocked },
            reference = imagePreviewSaleOffer.value?.reference
                ?: imagePreviewSearchOffer.value?.reference.orEmpty(),
            excerpt = imagePreviewSaleOffer.value?.excerpt
                ?: imagePreviewSearchOffer.value?.let(::buildDealerRequestDisplayText).orEmpty(),
            onDismiss = {
                imagePreviewSaleOffer.value = null
                imagePreviewSearchOffer.value = null
            },
        )
    }
}

/**
 * Avatar circle with initials, then name, formatted phone and optional country, with a divider
 * underneath.
 */
@Composable
internal fun DealerHeaderCard(
    dealerName: String,
    dealerPhone: String?,
    countryName: String?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(espresso),
            contentAlignment = Alignment.Center,
        ) {
            // The dealer name's first character is passed as the fallback for buildDealerInitials.
            Text(
                text = buildDealerInitials(dealerName, dealerName.take(1)),
                color = AppWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(
                text = dealerName,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A null or blank phone shows the "phone unavailable" text instead of running
            // formatDealerPhone.
            Text(
                text = dealerPhone?.takeIf { it.isNotBlank() }?.let(::formatDealerPhone)
                    ?: stringResource(R.string.offers_phone_unavailable),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            // The country line is left out completely, not drawn empty, when the name is null or
            // blank.
            countryName
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    Text(
                        text = it,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                    )
                }
        }
    }

    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
}

@Composable
internal fun DealerSearchInput(
    query: String,
    hint: String,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClear: () -> Unit,
) {
    // Thin wrapper that fixes the top padding and ignores focus changes.
    WorkingFeedSearchField(
        query = query,
        onQueryChange = onQueryChange,
        placeholder = hint,
        onClear = onClear,
        onSearch = onSearch,
        onFocusChanged = {},
        modifier = Modifier
            .padding(top = 12.dp),
    )
}

/**
 * Two equal-width tabs. Selection comes only from activeTab, and a click just reports the tab
 * through onTabChange.
 */
@Composable
internal fun DealerContentTabs(
    activeTab: DealerProfileTab,
    onTabChange: (DealerProfileTab) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        DealerPrimaryTab(
            modifier = Modifier.weight(1f),
            text = stringResource(R.string.dealer_profile_tab_offers),
            selected = activeTab == DealerProfileTab.OFFERS,
            onClick = { onTabChange(DealerProfileTab.OFFERS) },
        )
        DealerPrimaryTab(
            modifier = Modifier.weight(1f),
            text = stringResource(R.string.dealer_profile_tab_requests),
            selected = activeTab == DealerProfileTab.REQUESTS,
            onClick = { onTabChange(DealerProfileTab.REQUESTS) },
        )
    }
}

@Composable
internal fun DealerPrimaryTab(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The selected flag is also put into semantics so accessibility services announce which tab is
    // active.
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .semantics { this.selected = selected },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .padding(horizontal = 4.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                color = if (selected) espresso else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The underline is always 2dp high and only turns transparent when unselected, so the
        // tab's height does not jump as selection moves.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(if (selected) espresso else Color.Transparent),
        )
    }
}

/**
 * Reuses DealerPrimaryTab for three equal-width condition filters, in the order all, new, used.
 */
@Composable
internal fun DealerConditionChips(
    activeCondition: DealerCondition,
    onConditionChange: (DealerCondition) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        listOf(
            DealerCondition.ALL to R.string.dealer_profile_tab_all,
            DealerCondition.NEW to R.string.dealer_profile_tab_new,
            DealerCondition.USED to R.string.dealer_profile_tab_used,
        ).forEach { (condition, textRes) ->
            DealerPrimaryTab(
                modifier = Modifier.weight(1f),
                text = stringResource(textRes),
                selected = activeCondition == condition,
                onClick = { onConditionChange(condition) },
            )
        }
    }
}

/**
 * Maps a sale offer to a feed row and adds the mismatch-report action.
 */
@Composable
internal fun DealerOfferCard(
    offer: SaleOffer,
    onOpenContact: () -> Unit,
    onOpenImage: () -> Unit,
    onAction: () -> Unit,
    isMarked: Boolean,
    isPending: Boolean,
    menuState: WorkingFeedMenuState,
    onRowClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val dealerPhoneInfo = remember(offer.resolvedDealerPhone) {
        inferPhoneCountryInfo(offer.resolvedDealerPhone)
    }
    // Pending is checked before marked, so an offer that is both shows the pending label.
    val actionLabel = stringResource(
        when {
            isPending -> R.string.working_feed_mismatch_pending
            isMarked -> R.string.working_feed_mismatch_marked
            else -> R.string.working_feed_mismatch_report
        },
    )
    // Reference falls back to catalogMatchRef, then to an em dash. Blank brand or collection is
    // dropped, so brand "X", blank collection and dial "Blue" give "X · Blue". A month outside
    // 1..12 is dropped, leaving only the year.
    val rowData = WorkingFeedRowData(
        id = offer.id,
        reference = offer.reference?.takeIf { it.isNotBlank() } ?: offer.catalogMatchRef ?: "—",
        model = listOfNotNull(
            offer.brand?.takeIf { it.isNotBlank() },
            offer.collection?.takeIf { it.isNotBlank() },
            offer.dialColor,
        ).joinToString(" · "),
        condition = offer.condition,
        dateLabel = listOfNotNull(
            offer.month?.takeIf { it in 1..12 }?.toString(),
            offer.year,
        ).joinToString(" / "),
        excerpt = offer.excerpt,
        dealerName = offer.dealerName,
        dealerVerified = offer.isDealerVerified,
        region = dealerPhoneInfo?.countryName,
        age = formatRelativeTime(offer.createdAt, context),
        imageUrl = offer.displayImageThumbUrl,
        price = if (offer.hasPrice) dealerAmountFormatter.format(offer.price) else "—",
        currency = offer.normalizedCurrency,
    )
    // Passing null hides the contact button when there is no non-blank phone, and makes the
    // thumbnail inert when there is no non-blank full-size URL.
    WorkingFeedRow(
        data = rowData,
        onPrimaryAction = offer.resolvedDealerPhone?.takeIf { it.isNotBlank() }?.let { onOpenContact },
        onThumbnailClick = offer.displayImageFullUrl?.takeIf { it.isNotBlank() }?.let { onOpenImage },
        actions = if (offer.id.isBlank()) {
            emptyList()
        } else {
            listOf(
                WorkingFeedAction(
                    label = actionLabel,
                    enabled = !isPending && !isMarked,
                    onClick = onAction,
                ),
            )
        },
        menuState = menuState,
        onRowClick = onRowClick,
    )
}

/**
 * Builds rows the same way as DealerOfferCard, but with no price and no report action. It adds the
 * request-specific text, a fallback dealer name, a manual-origin flag and the "request" report
 * kind.
 */
@Composable
internal fun DealerRequestCard(
    offer: SearchOffer,
    fallbackName: String,
    onOpenContact: () -> Unit,
    onOpenImage: () -> Unit,
    onRowClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val dealerPhoneInfo = remember(offer.resolvedDealerPhone) {
        inferPhoneCountryInfo(offer.resolvedDealerPhone)
    }
    // manualOrigin is a case-insensitive match on "dealer_manual". A blank or null dealer name
    // uses fallbackName.
    val rowData = WorkingFeedRowData(
        id = offer.id,
        reference = offer.reference?.takeIf { it.isNotBlank() } ?: offer.catalogMatchRef ?: "—",
        model = listOfNotNull(
            offer.brand?.takeIf { it.isNotBlank() },
            offer.collection?.takeIf { it.isNotBlank() },
            offer.dialColor,
        ).joinToString(" · "),
        condition = offer.condition,
        dateLabel = listOfNotNull(
            offer.month?.takeIf { it in 1..12 }?.toString(),
            offer.year,
        ).joinToString(" / "),
        excerpt = buildDealerRequestDisplayText(offer),
        dealerName = offer.dealerName?.takeIf { it.isNotBlank() } ?: fallbackName,
        dealerVerified = offer.isDealerVerified,
        region = dealerPhoneInfo?.countryName,
        age = formatRelativeTime(offer.createdAt, context),
        imageUrl = offer.displayImageThumbUrl,
        manualOrigin = offer.requestOrigin.equals("dealer_manual", true),
        reportKind = "request",
    )
    WorkingFeedRow(
        data = rowData,
        onPrimaryAction = offer.resolvedDealerPhone?.takeIf { it.isNotBlank() }?.let { onOpenContact },
        onThumbnailClick = offer.displayImageFullUrl?.takeIf { it.isNotBlank() }?.let { onOpenImage },
        onRowClick = onRowClick,
    )
}

/**
 * Normalises request text for display and for the contact sheet. The excerpt is trimmed, and a
 * blank one gives an empty string. The regex is anchored at the start and ignores case, so "WTB
 * steel 40mm" is returned unchanged while "steel 40mm" becomes "Looking for: steel 40mm". Because
 * of the word boundary, "needle..." does not count as "need" and gets the prefix.
 */
internal fun buildDealerRequestDisplayText(searchOffer: SearchOffer): String {
    val excerpt = searchOffer.excerpt.orEmpty().trim()
    if (excerpt.isBlank()) return ""
    val startsLikeRequestVerb = Regex(
        "^(?:looking\\s*for|looking\\s*(?:to|2)\\s*buy|want\\s*to\\s*buy|search(?:ing)?\\s*for|wtb|need\\b|wanted\\b|in\\s*search\\s*of|confirm\\s*(?:sold\\s*)?order|ntq\\b)",
        RegexOption.IGNORE_CASE,
    ).containsMatchIn(excerpt)
    if (startsLikeRequestVerb) return excerpt
    return "Looking for: $excerpt"
}

/**
 * Large spinner row. The only difference from the load-more spinner below is its padding.
 */
@Composable
internal fun DealerProfileLoadingRow() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

@Composable
internal fun DealerProfileLoadingMoreRow() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Full-width button drawn in surface-variant colours.
 */
@Composable
internal fun DealerProfileLoadMoreButton(
    label: String,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Text(text = label)
    }
}

/**
 * Outlined card holding a single message when a list has no rows.
 */
@Composable
internal fun DealerProfileEmptyState(text: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Returns "+" followed by the normalised digits, or "-" when normalisation gives null or blank.
 */
private fun formatDealerPhone(value: String?): String {
    val digits = normalizePhoneDigits(value)
    return if (digits.isNullOrBlank()) "-" else "+$digits"
}

/**
 * Currency defaults to "USD" when missing or blank. A price of 2500 with no currency gives "USD
 * 2,500", and a null or zero price gives just the currency code.
 */
internal fun formatPriceWithCurrency(offer: SaleOffer): String {
    val currency = offer.currency?.takeIf { it.isNotBlank() } ?: "USD"
    val priceValue = offer.price
    return if (priceValue != null && priceValue > 0) {
        "$currency ${dealerAmountFormatter.format(priceValue)}"
    } else {
        currency
    }
}

/**
 * Turns an ISO-8601 timestamp with an offset into a short age label. Below API 26 it returns "-"
 * without parsing. A null or malformed value throws during parsing and also gives "-".
 */
private fun formatRelativeTime(value: String?, context: Context): String {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return "-"
    return try {
        val instant = OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant()
        // Clamped at zero, so a timestamp in the future reads as "just now" instead of a negative
        // age.
        val duration = Duration.between(instant, Instant.now()).toMinutes().coerceAtLeast(0)
        when {
            duration < 1 -> context.getString(R.string.common_relative_just_now)
            duration < 60 -> context.getString(R.string.common_relative_minutes_ago_short, duration)
            // Integer division truncates: 90 minutes shows as 1 hour, and 3000 minutes falls into
            // the day branch as 2 days.
            duration < 24 * 60 -> context.getString(R.string.common_relative_hours_ago_short, duration / 60)
            else -> context.getString(R.string.common_relative_days_ago_short, duration / (24 * 60))
        }
    } catch (e: Exception) {
        "-"
    }
}

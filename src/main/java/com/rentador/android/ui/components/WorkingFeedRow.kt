/*
 * Renders one listing row in a feed, its thumbnail, a sort picker above the feed, a full-size
 * image dialog and a popup box for search suggestions that sits next to its anchor. WorkingFeedRow
 * lays out the thumbnail, the text and a price column, then a dealer line, an optional contact
 * button and an overflow menu that always ends with a report entry. Rows and the sort picker open
 * their dropdowns by calling open(key) on a WorkingFeedMenuState, and each menu shows only while
 * that state's activeKey equals its own key. WorkingFeedSuggestionsOverlay tracks the window's
 * visible area as the layout changes, and its position provider chooses above or below the anchor
 * from that area.
 */
package com.rentador.android.ui.components

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import coil.compose.AsyncImage
import coil.compose.LocalImageLoader
import com.rentador.android.R
import com.rentador.android.ui.theme.AppAction
import com.rentador.android.ui.theme.AppLine
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.AppPrimaryDark
import com.rentador.android.ui.theme.AppSuccess
import com.rentador.android.ui.theme.AppText
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.StatusNeutralBg
import com.rentador.android.ui.theme.StatusNeutralText
import com.rentador.android.ui.theme.StatusSuccessBg
import com.rentador.android.ui.theme.StatusSuccessText
import com.rentador.android.ui.theme.statusWarningBg
import com.rentador.android.ui.theme.statusWarningText
import com.rentador.android.ui.util.buildDealerInitials

/**
 * Composable only because the fallback label comes from a string resource; callers get either the
 * trimmed name or that localized label.
 */
@Composable
internal fun workingFeedDealerName(rawName: String): String {
    val trimmed = rawName.trim()
    return if (trimmed.isBlank() || trimmed.contains(Regex("""@(?:lid|s\.whatsapp\.net|c\.us)$""", RegexOption.IGNORE_CASE))) {
        stringResource(R.string.working_feed_dealer)
    } else {
        trimmed
    }
}

/**
 * Each call site remembers its own state object, so only menus given the same instance compare
 * their keys against one activeKey.
 */
@Composable
fun rememberWorkingFeedMenuState(): WorkingFeedMenuState = remember { WorkingFeedMenuState() }

/**
 * Lays out one feed row: a top row with thumbnail, text and price, an optional excerpt, a dealer
 * line with contact and menu buttons, and a divider, with the report dialog composed outside the
 * row's column.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WorkingFeedRow(
    data: WorkingFeedRowData,
    modifier: Modifier = Modifier,
    onPrimaryAction: (() -> Unit)? = null,
    onRowClick: (() -> Unit)? = null,
    onThumbnailClick: (() -> Unit)? = null,
    actions: List<WorkingFeedAction> = emptyList(),
    menuState: WorkingFeedMenuState? = null
) {
    val dealerLabel = workingFeedDealerName(data.dealerName)
    // Without a caller-supplied state this row gets its own, so its menu opens and closes
    // independently of other rows.
    val internalMenuState = menuState ?: rememberWorkingFeedMenuState()
    // Uses both kind and id so two listings of different kinds that share an id still get separate
    // menus; this key always contains a colon, so it can never equal the sort picker's "sort" key.
    val menuKey = "${data.reportKind}:${data.id}"
    // Keyed by menuKey, so if this composable is reused for another listing the dialog flag starts
    // over as false.
    var showReportDialog by remember(menuKey) { mutableStateOf(false) }
    // The report entry is always added last, so the menu list is never empty, even when the caller
    // passes no actions.
    val allActions = actions + WorkingFeedAction(stringResource(R.string.dealer_report_title), { showReportDialog = true })
    val moreFocusRequester = remember { FocusRequester() }
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Narrow screens below 360dp get a 38dp base size instead of 44dp.
    val avatarSize = if (screenWidthDp < 360) 38.dp else 44.dp
    // At 44dp this gives a 57.2dp wide thumbnail (49.4dp on narrow screens), while the height
    // stays fixed at 52 × 1.3 = 67.6dp.
    val thumbWidth = avatarSize * 1.3f
    val thumbHeight = 52.dp * 1.3f
    val thumbGap = 10.dp
    Column(
        modifier
            .fillMaxWidth()
            .background(AppWhite)
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(thumbGap),
                verticalAlignment = Alignment.Top
            ) {
                WorkingFeedThumbnail(
                    imageUrl = data.imageUrl,
                    label = data.reference,
                    modifier = Modifier.size(width = thumbWidth, height = thumbHeight),
                    onClick = onThumbnailClick
                )
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        data.reference,
                        fontSize = 15.sp,
                        lineHeight = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = AppText,
                        style = LocalTextStyle.current.copy(lineBreak = LineBreak.Heading, textDirection = TextDirection.Content)
                    )
                    // Model, date and currency lines are dropped when null or blank, so the row
                    // has no empty text gaps.
                    data.model?.takeIf { it.isNotBlank() }?.let {
                        Text(it, fontSize = 12.sp, lineHeight = 17.sp, color = appMuted)
                    }
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Lower-cases the condition only for matching: "USED" maps to the
                        // localized used label with warning colors, while an unknown value such as
                        // "Refurbished" is shown as written, in neutral colors.
                        data.condition?.takeIf { it.isNotBlank() }?.let { condition ->
                            val normalized = condition.lowercase()
                            val conditionLabel = when (normalized) {
                                "new" -> stringResource(R.string.offers_tab_new)
                                "used" -> stringResource(R.string.offers_tab_used)
                                "vintage" -> stringResource(R.string.offers_filters_condition_vintage)
                                else -> condition
                            }
                            Text(
                                conditionLabel,
                                fontSize = 10.sp,
                                lineHeight = 15.sp,
                                color = when (normalized) {
                                    "new" -> StatusSuccessText
                                    "used" -> statusWarningText
                                    else -> StatusNeutralText
                                },
                                modifier = Modifier
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(
                                        when (normalized) {
                                            "new" -> StatusSuccessBg
                                            "used" -> statusWarningBg
                                            else -> StatusNeutralBg
                                        }
                                    )
                                    .padding(horizontal = 5.dp, vertical = 1.dp)
                            )
                        }
                        data.dateLabel?.takeIf { it.isNotBlank() }?.let {
                            Text(it, fontSize = 11.sp, lineHeight = 17.sp, color = appMuted)
                        }
                        if (data.manualOrigin) {
                            Text(
                                stringResource(R.string.search_manual_badge),
                                fontSize = 10.sp,
                                lineHeight = 17.sp,
                                color = AppAction
                            )
                        }
                    }
                }
                // The price column is present only when a price exists and is capped at 124dp
                // wide, so the weighted text column takes the remaining space.
                data.price?.let { price ->
                    Column(
                        Modifier.widthIn(max = 124.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        data.currency?.takeIf { it.isNotBlank() }?.let {
                            Text(it, fontSize = 10.sp, lineHeight = 15.sp, color = appMuted)
                        }
                        // Tabular figures keep digits the same width, and a forced left-to-right
                        // direction keeps the number and its separators in order in right-to-left
                        // locales.
                        Text(
                            price,
                            fontSize = 16.sp,
                            lineHeight = 21.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = AppPrimaryDark,
                            style = LocalTextStyle.current.copy(fontFeatureSettings = "tnum", textDirection = TextDirection.Ltr)
                        )
                    }
                }
            }
            // The start padding is thumbnail width plus gap (57.2 + 10 = 67.2dp on normal
            // screens), so the excerpt lines up with the text column and not under the thumbnail.
            if (data.excerpt.isNotBlank()) {
                Text(
                    data.excerpt.trim(),
                    modifier = Modifier.padding(start = thumbWidth + thumbGap, top = 8.dp),
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    color = appMuted,
                    style = LocalTextStyle.current.copy(textDirection = TextDirection.Content)
                )
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 7.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    val profileDescription = stringResource(R.string.working_feed_dealer_profile, dealerLabel)
                    // A 48dp touch target holds a 24dp avatar circle, and it is clickable only
                    // when onRowClick is given; the content description names the dealer either
                    // way.
                    Box(
                        Modifier
                            .size(48.dp)
                            .semantics { contentDescription = profileDescription }
                            .let { base -> if (onRowClick != null) base.clickable(onClick = onRowClick) else base },
                        contentAlignment = Alignment.Center
                    ) {
                        Box(
                            Modifier
                                .size(24.dp)
                                .clip(CircleShape)
                                .background(AppPrimaryDark),
                            contentAlignment = Alignment.Center
                        ) {
                            // Passes the resolved label and its first character to
                            // buildDealerInitials, so the placeholder label is used when the raw
                            // name was blank or rejected.
                            Text(
                                buildDealerInitials(dealerLabel, dealerLabel.take(1)),
                                color = AppWhite,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                        // The check badge is aligned to the bottom-end corner of the 48dp touch
                        // box, not of the 24dp circle.
                        if (data.dealerVerified) {
                            Icon(
                                Icons.Default.Check,
                                stringResource(R.string.working_feed_approved_dealer),
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .size(11.dp)
                                    .background(AppWhite, CircleShape),
                                tint = AppSuccess
                            )
                        }
                    }
                    // Shows the region when it is non-blank, otherwise the dealer label, then the
                    // age if non-blank; region null and age "2h" gives "<dealer label> · 2h".
                    Text(
                        listOfNotNull(data.region?.takeIf { it.isNotBlank() } ?: dealerLabel, data.age.takeIf { it.isNotBlank() }).joinToString(" · "),
                        fontSize = 11.sp,
                        lineHeight = 16.sp,
                        color = appMuted,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                }
                // Without a contact callback the button is left out entirely rather than shown
                // disabled.
                if (onPrimaryAction != null) {
                    TextButton(
                        onClick = onPrimaryAction,
                        modifier = Modifier.heightIn(min = 48.dp),
                        colors = ButtonDefaults.textButtonColors(contentColor = AppAction),
                        contentPadding = PaddingValues(horizontal = 5.dp)
                    ) {
                        Text(
                            stringResource(R.string.working_feed_contact),
                            fontSize = 12.sp,
                            lineHeight = 17.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                // Since allActions always holds the report entry, what decides whether the menu
                // button appears is a non-blank id.
                if (allActions.isNotEmpty() && data.id.isNotBlank()) {
                    Box(Modifier, contentAlignment = Alignment.TopStart) {
                        val rowActionsLabel = stringResource(R.string.working_feed_actions, data.reference)
                        // Opening only calls open with this row's key; the dropdown below shows
                        // because activeKey then matches menuKey.
                        IconButton(
                            onClick = { internalMenuState.open(menuKey) },
                            modifier = Modifier
                                .size(48.dp)
                                .focusRequester(moreFocusRequester)
                        ) {
                            Icon(
                                Icons.Default.MoreHoriz,
                                rowActionsLabel,
                                modifier = Modifier.size(20.dp),
                                tint = appMuted
                            )
                        }
                        // The focus requester is attached to the button in this same branch, so it
                        // is attached whenever this menu can be dismissed, and focus returns to
                        // the button that opened it.
                        DropdownMenu(
                            expanded = internalMenuState.activeKey == menuKey,
                            onDismissRequest = {
                                internalMenuState.close()
                                moreFocusRequester.requestFocus()
                            },
                            modifier = Modifier.widthIn(min = 168.dp, max = 244.dp),
                            shape = RoundedCornerShape(8.dp),
                            containerColor = AppWhite,
                            tonalElevation = 0.dp
                        ) {
                            // Each item first closes the menu and puts focus back on the button,
                            // and only then runs its action, so an action that opens a dialog
                            // starts from a closed menu; disabled actions stay listed but cannot
                            // be clicked.
                            allActions.forEach { action ->
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            action.label,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Medium,
                                            color = AppText,
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    },
                                    onClick = {
                                        internalMenuState.close()
                                        moreFocusRequester.requestFocus()
                                        action.onClick()
                                    },
                                    enabled = action.enabled
                                )
                            }
                        }
                    }
                }
            }
        }
        HorizontalDivider(thickness = 1.dp, color = AppLine.copy(alpha = 0.55f))
    }
    // Composed after the row's column, so the report dialog exists only while the flag set by the
    // report entry is true and it clears the flag when dismissed.
    if (showReportDialog) {
        DealerReportDialog(data.id, data.reportKind, { showReportDialog = false })
    }
}

/**
 * Shows the image at the given URL, or a muted placeholder icon when there is no URL or loading it
 * failed; the default size is 44 × 1.3 = 57.2dp square.
 */
@Composable
fun WorkingFeedThumbnail(
    imageUrl: String?,
    label: String,
    modifier: Modifier = Modifier.size(44.dp * 1.3f),
    onClick: (() -> Unit)? = null
) {
    // Keyed by URL and loader, so a new URL, or the loader that replaces one that refused it (the
    // feed photo loader refuses every request until its session is ready), gets a fresh attempt
    // after an earlier failure.
    var failed by remember(imageUrl, LocalImageLoader.current) { mutableStateOf(false) }
    // Once a load fails, failed stays true for this URL and loader, and the placeholder replaces
    // the image.
    val canShowImage = !imageUrl.isNullOrBlank() && !failed
    // Clicks are attached only while the image can show, so tapping a placeholder does nothing
    // even when onClick is set.
    val clickableModifier = if (onClick != null && canShowImage) {
        Modifier.clickable(onClick = onClick)
    } else {
        Modifier
    }
    Box(
        modifier = modifier.then(clickableModifier),
        contentAlignment = Alignment.Center
    ) {
        if (canShowImage) {
            AsyncImage(
                model = imageUrl,
                contentDescription = label,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                onError = { failed = true }
            )
        } else {
            Icon(
                Icons.Default.Image,
                stringResource(R.string.working_feed_no_image),
                Modifier.size(20.dp),
                tint = appMuted.copy(alpha = 0.55f)
            )
        }
    }
}

/**
 * A caption with an optional count on the left and a dropdown on the right listing three sort
 * choices; choosing one calls onSelect with its key, where null stands for the default order.
 */
@Composable
fun WorkingFeedSortMenu(
    sort: String?,
    countLabel: String?,
    menuState: WorkingFeedMenuState,
    onSelect: (String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // A fixed key with no colon, so it cannot clash with row keys when rows and the picker share
    // one menu state.
    val menuKey = "sort"
    val selectedLabelFocusRequester = remember { FocusRequester() }
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keys and labels are matched by position, so these two lists must keep the same length
        // and order.
        val sortKeys = listOf(null, "price_asc", "price_desc")
        val sortLabels = listOf(
            stringResource(R.string.working_feed_sort_newest),
            stringResource(R.string.working_feed_sort_price_asc),
            stringResource(R.string.working_feed_sort_price_desc)
        )
        val filteredLabel = stringResource(R.string.working_feed_recent)
        // Any non-blank sort, including one not in sortKeys, switches the caption to the other
        // string; null or blank keeps the default caption.
        val captionText = if (!sort.isNullOrBlank()) {
            filteredLabel
        } else {
            stringResource(R.string.working_feed_caption)
        }
        Text(
            listOfNotNull(captionText, countLabel?.takeIf { it.isNotBlank() }).joinToString(" · "),
            fontSize = 11.sp,
            color = appMuted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.weight(1f)
        )
        Box(Modifier, contentAlignment = Alignment.TopStart) {
            TextButton(
                onClick = { menuState.open(menuKey) },
                contentPadding = PaddingValues(horizontal = 4.dp),
                modifier = Modifier.focusRequester(selectedLabelFocusRequester)
            ) {
                // indexOf returns -1 for a value not in the list (blank included), and the
                // coercion turns that into 0, so an unknown sort shows the first label.
                Text(
                    sortLabels[sortKeys.indexOf(sort).coerceAtLeast(0)],
                    fontSize = 12.sp,
                    color = appMuted
                )
                Icon(
                    Icons.Default.KeyboardArrowDown,
                    stringResource(R.string.offers_filters_sort_title),
                    modifier = Modifier.size(16.dp),
                    tint = appMuted
                )
            }
            // Same focus handling as the row menu: dismissing returns focus to the button showing
            // the current choice.
            DropdownMenu(
                expanded = menuState.activeKey == menuKey,
                onDismissRequest = {
                    menuState.close()
                    selectedLabelFocusRequester.requestFocus()
                },
                modifier = Modifier.width(224.dp),
                shape = RoundedCornerShape(10.dp),
                containerColor = AppWhite,
                tonalElevation = 0.dp
            ) {
                // Each option is marked selected in semantics and gets a check icon when it equals
                // the current sort, so at most one option is marked, and none when sort holds an
                // unknown value.
                sortKeys.forEachIndexed { index, option ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                sortLabels[index],
                                color = AppText,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        },
                        onClick = {
                            menuState.close()
                            selectedLabelFocusRequester.requestFocus()
                            onSelect(option)
                        },
                    modifier = Modifier.semantics { selected = sort == option },
                        trailingIcon = {
                            if (sort == option) {
                                Icon(
                                    Icons.Default.Check,
                                    contentDescription = null,
                                    tint = AppSuccess,
                                    modifier = Modifier.size(16.dp)
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Full-size image dialog with the reference as title, a small thumbnail, the image itself and an
 * optional excerpt below it.
 */
@Composable
fun WorkingFeedImageDialog(
    imageUrl: String?,
    reference: String,
    excerpt: String,
    onDismiss: () -> Unit
) {
    // With no URL nothing is composed, so no dialog appears and onDismiss is never called.
    if (imageUrl.isNullOrBlank()) return
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp.dp
    // Turning off the platform default width lets the surface's own limits apply: full width up to
    // 430dp, minus 16dp padding on each side.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = AppWhite,
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = 430.dp)
                .fillMaxWidth()
                .heightIn(max = screenHeight - 48.dp)
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 18.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        reference,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = AppText,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        modifier = Modifier.weight(1f)
                    )
                    // No onClick is passed here, so this header thumbnail never responds to taps;
                    // it loads the same URL as the large image below it.
                    WorkingFeedThumbnail(
                        imageUrl = imageUrl,
                        label = reference,
                        modifier = Modifier
                            .size(width = 44.dp, height = 52.dp)
                            .clip(RoundedCornerShape(7.dp))
                    )
                }
                // Fit scaling keeps the whole image visible, and the height cap of screen height
                // minus 48dp matches the surface's own limit.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = reference,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = screenHeight - 48.dp)
                        .padding(horizontal = 12.dp)
                        .clip(RoundedCornerShape(20.dp)),
                    contentScale = ContentScale.Fit
                )
                if (excerpt.isNotBlank()) {
                    Box(Modifier.padding(horizontal = 20.dp, vertical = 12.dp)) {
                        Text(excerpt, fontSize = 13.sp, lineHeight = 19.sp, color = appMuted, style = LocalTextStyle.current.copy(textDirection = TextDirection.Content))
                    }
                }
            }
        }
    }
}

/**
 * Shows content in a popup next to its anchor while expanded, placing it below or above the anchor
 * depending on which side has more visible room, and closing it on back.
 */
@Composable
fun WorkingFeedSuggestionsOverlay(
    expanded: Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // Registered before the early return so it is always composed; it is only enabled while
    // expanded, and then back calls onDismiss.
    BackHandler(enabled = expanded, onBack = onDismiss)
    if (!expanded) return
    val density = LocalDensity.current
    // 360dp or 45% of screen height, whichever is smaller; on an 800dp tall screen both come to
    // 360dp.
    val desiredMaxHeight = minOf(360.dp, LocalConfiguration.current.screenHeightDp.dp * 0.45f)
    val desiredMaxHeightPx = with(density) { desiredMaxHeight.roundToPx() }
    val view = LocalView.current
    // Holds the window's visible area in window coordinates, read once when the view changes and
    // refreshed by the listener below.
    val visibleBounds = remember(view) { mutableStateOf(view.readVisibleBounds()) }
    // The listener is tied to this view and removed when the effect is disposed, so no stale
    // listener stays on the view tree observer.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val nextBounds = view.readVisibleBounds()
            // Writes only on an actual change, so layout passes that do not move the visible area
            // (such as keyboard or bar changes) cause no recomposition.
            if (nextBounds != visibleBounds.value) {
                visibleBounds.value = nextBounds
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
    // Starts at 0 and is updated by the position pass; the Surface below reads it as its height
    // cap, so that change recomposes the content with the new limit.
    val maxHeightState = remember { mutableIntStateOf(0) }
    val gapPx = with(density) { 6.dp.roundToPx() }
    val visible = visibleBounds.value
    // Rebuilt when the visible area changes, and the new provider makes the popup work out its
    // position again.
    val positionProvider = remember(gapPx, desiredMaxHeightPx, visible) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                // Clamps the visible area to the window, since the converted frame can extend past
                // it.
                val visibleTop = visible.top.coerceAtLeast(0)
                val visibleBottom = visible.bottom.coerceAtMost(windowSize.height)
                // The free space on each side takes off the gap twice, once next to the anchor and
                // once at the visible edge. At density 3 (gap 18px), visible area 80..1200 and
                // anchor 800..900 give 1200 − 900 − 36 = 264 below and 800 − 80 − 36 = 684 above.
                val belowHeight = (visibleBottom - anchorBounds.bottom - gapPx - gapPx).coerceAtLeast(0)
                val aboveHeight = (anchorBounds.top - visibleTop - gapPx - gapPx).coerceAtLeast(0)
                // Goes above only if the desired height does not fit below and there is more room
                // above; in the example 1080 > 264 and 684 > 264, so it shows above.
                val showAbove = desiredMaxHeightPx > belowHeight && aboveHeight > belowHeight
                // The cap is the desired height limited by the chosen side's room: min(1080, 684)
                // = 684px in the example.
                val nextMaxHeight = minOf(desiredMaxHeightPx, if (showAbove) aboveHeight else belowHeight)
                if (maxHeightState.intValue != nextMaxHeight) {
                    maxHeightState.intValue = nextMaxHeight
                }
                // In right-to-left layouts the popup's right edge lines up with the anchor's right
                // edge; otherwise the left edges line up.
                val x = if (layoutDirection == LayoutDirection.Rtl) anchorBounds.right - popupContentSize.width else anchorBounds.left
                val y = if (showAbove) anchorBounds.top - popupContentSize.height - gapPx else anchorBounds.bottom + gapPx
                // coerceAtLeast keeps the upper bound at or above the lower one, so coerceIn does
                // not throw when the popup is wider than the window; it is then pinned at the gap.
                val maxX = (windowSize.width - popupContentSize.width - gapPx).coerceAtLeast(gapPx)
                return IntOffset(x = x.coerceIn(gapPx, maxX), y = y)
            }
        }
    }
    // Not focusable, so input focus stays in the underlying window, and taps outside do not
    // dismiss it; onDismiss comes from back or from the caller.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = false
        )
    ) {
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = AppWhite,
            shadowElevation = 4.dp,
            border = BorderStroke(1.dp, AppLine),
            modifier = modifier.heightIn(max = with(density) { maxHeightState.intValue.toDp() })
        ) {
            Column(content = content)
        }
    }
}

/**
 * Converts the window's visible display frame from screen coordinates into this window's
 * coordinates, the same space the popup's anchor bounds use.
 */
private fun View.readVisibleBounds(): IntRect {
    val visibleFrame = Rect()
    val screenLocation = IntArray(2)
    val windowLocation = IntArray(2)
    // The visible frame leaves out areas covered by system bars or the keyboard, and it is in
    // screen coordinates.
    getWindowVisibleDisplayFrame(visibleFrame)
    getLocationOnScreen(screenLocation)
    getLocationInWindow(windowLocation)
    // Screen location minus window location gives the window's origin on screen; for a window at
    // screen y = 100, a visible top at 80 becomes −20, which calculatePosition clamps to 0.
    val screenToWindowX = screenLocation[0] - windowLocation[0]
    val screenToWindowY = screenLocation[1] - windowLocation[1]
    return IntRect(
        left = visibleFrame.left - screenToWindowX,
        top = visibleFrame.top - screenToWindowY,
        right = visibleFrame.right - screenToWindowX,
        bottom = visibleFrame.bottom - screenToWindowY
    )
}

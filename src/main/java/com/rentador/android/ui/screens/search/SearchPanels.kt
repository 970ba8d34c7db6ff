/*
 * Provides stateless building blocks for the search screens: a centred placeholder for empty or
 * loading lists, a banner shown when the subscription is inactive, scrolling lists of reference
 * suggestions and of recent searches, and a wrapper that passes the create-request sheet's state
 * to SuggestionList. Data and callbacks arrive as parameters. Taps report back only through those
 * callbacks, and apart from remembered scroll positions these composables keep no state of their
 * own. Both lists grow with their content up to 300 dp and scroll inside that height.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.billing.subscriptionDateLabel
import com.rentador.android.data.model.SaleOfferSuggestion
import com.rentador.android.ui.theme.statusDangerBg
import com.rentador.android.ui.theme.statusDangerBorder
import com.rentador.android.ui.theme.statusDangerText
import com.rentador.android.ui.viewmodels.OfferReferenceSuggestion
import java.util.Locale

/**
 * Centred placeholder for an empty or loading list: the icon (or a spinner while [showProgress]),
 * the title and the subtitle.
 */
@Composable
fun EmptyState(
    title: String,
    subtitle: String,
    icon: ImageVector,
    showProgress: Boolean = false,
) {
    // Generous vertical padding keeps the placeholder clear of the list items around it; its
    // children are spaced 8 dp apart.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only the graphic changes between loading and empty: a 36 dp spinner replaces the 40 dp
        // icon, and the title and subtitle stay in place.
        if (showProgress) {
            CircularProgressIndicator(modifier = Modifier.size(36.dp))
        } else {
            // The icon has no content description because the title and subtitle below carry the
            // meaning.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Centred text keeps long, wrapped titles balanced under the icon.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Shown instead of the feed while the dealer's subscription is inactive: the server's message,
 * the status and expiry when known, a button to the profile's billing and one to check again.
 * [compact] tightens the padding for use inside a list.
 */
@Composable
internal fun SubscriptionGuardPanel(
    message: String,
    status: String?,
    expiresAt: String?,
    onOpenProfile: () -> Unit,
    onRefresh: () -> Unit,
    compact: Boolean,
) {
    // With compact, the banner gets 16/8 dp outer padding and 14 dp inner padding. Otherwise it
    // has no horizontal outer padding and uses 16 dp vertical and 20 dp inner padding.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (compact) 16.dp else 0.dp, vertical = if (compact) 8.dp else 16.dp),
        shape = RoundedCornerShape(10.dp),
        color = statusDangerBg,
        border = BorderStroke(1.dp, statusDangerBorder),
    ) {
        Column(
            modifier = Modifier.padding(if (compact) 14.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.common_subscription_inactive_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = statusDangerText,
            )
            // The message is shown as received, with no localisation or trimming.
            Text(text = message, style = MaterialTheme.typography.bodyMedium, color = statusDangerText)
            // A blank status such as "  " is hidden the same way as null.
            status?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = stringResource(R.string.common_status_value, it),
                    style = MaterialTheme.typography.bodySmall,
                    color = statusDangerText,
                )
            }
            // The expiry text is formatted by subscriptionDateLabel using the device's default
            // locale; a blank value is skipped.
            expiresAt?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = stringResource(R.string.common_valid_until_value, subscriptionDateLabel(it, Locale.getDefault())),
                    style = MaterialTheme.typography.bodySmall,
                    color = statusDangerText,
                )
            }
            // The billing button is the filled, primary action, and refresh is the outlined,
            // secondary one.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onOpenProfile) {
                    Text(stringResource(R.string.common_open_profile_billing))
                }
                OutlinedButton(onClick = onRefresh) {
                    Text(stringResource(R.string.common_refresh))
                }
            }
        }
    }
}

/**
 * Reference suggestions of the search field, each with its title and subtitle; tapping one hands
 * it to [onSelect]. The list scrolls inside a 300 dp cap.
 */
@Composable
internal fun SearchSuggestionsPanel(
    suggestions: List<OfferReferenceSuggestion>,
    onSelect: (OfferReferenceSuggestion) -> Unit,
) {
    // heightIn(max) together with verticalScroll lets the column grow with its content until 300
    // dp and scroll after that. Every row is composed, because the column is not lazy.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 300.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // clickable comes before padding, so the whole padded area of a row is the tap target.
        suggestions.forEach { suggestion ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelect(suggestion) }
                    .padding(horizontal = 10.dp, vertical = 8.dp),
            ) {
                // Titles and subtitles are held to one line with an ellipsis, so every row keeps
                // the same height.
                Text(text = suggestion.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A blank subtitle is dropped, so that row shows only its title line.
                suggestion.subtitle?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Stored recent searches: tapping one runs it, the cross removes it, and the header button clears
 * them all.
 */
@Composable
internal fun SearchRecentSearchesPanel(
    recentSearches: List<String>,
    onSelectRecentSearch: (String) -> Unit,
    onRemoveRecentSearch: (String) -> Unit,
    onClearRecentSearches: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = 300.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // The header title is always shown; the clear-all button appears only when there is
        // something to clear.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = stringResource(R.string.search_recent_title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (recentSearches.isNotEmpty()) {
                TextButton(onClick = onClearRecentSearches) {
                    Text(stringResource(R.string.search_clear_recent))
                }
            }
        }
        // The divider separates the header from the entries, even when there are no entries.
        HorizontalDivider()
        // Each row takes its tap target from clickable, with start padding only; the close button
        // supplies its own touch area on the right.
        recentSearches.forEach { search ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelectRecentSearch(search) }
                    .padding(start = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The history icon is decorative, so it has no content description and the search
                // text is what gets read.
                Icon(
                    imageVector = Icons.Default.History,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // weight(1f) gives the text all the width left over, so a long search is
                // ellipsised and the close button stays at the right edge.
                Text(
                    text = search,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The IconButton handles its own tap, so removing an entry does not also select
                // its row.
                IconButton(onClick = { onRemoveRecentSearch(search) }) {
                    // This description is the only label screen readers get for the remove action.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = stringResource(R.string.clear),
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Body of the create-request reference overlay: the suggestion list for the typed reference.
 */
@Composable
internal fun SuggestionsSurfaceContent(
    suggestions: MutableState<List<SaleOfferSuggestion>>,
    reference: MutableState<String>,
    focusManager: FocusManager,
    selectedReference: MutableState<String?>,
    referenceFocused: MutableState<Boolean>,
) {
    // The holders are forwarded unchanged, so anything SuggestionList writes into them is the same
    // state CreateRequestSheet reads.
    SuggestionList(
        suggestions = suggestions,
        reference = reference,
        focusManager = focusManager,
        selectedReference = selectedReference,
        referenceFocused = referenceFocused,
    )
}

/*
 * Renders up to six sale-offer suggestions as a tappable column beneath a reference search field.
 * Each row shows a thumbnail, the reference, an optional title and an optional brand/collection
 * line, with thin dividers between rows. Tapping a row writes the chosen reference into both the
 * selected and typed reference states, empties the suggestion list, marks the field unfocused and
 * clears focus, so the caller's states close the list.
 */
package com.rentador.android.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rentador.android.data.model.SaleOfferSuggestion
import com.rentador.android.ui.components.WorkingFeedThumbnail

@Composable
internal fun SuggestionList(
    suggestions: MutableState<List<SaleOfferSuggestion>>,
    reference: MutableState<String>,
    focusManager: FocusManager,
    selectedReference: MutableState<String?>,
    referenceFocused: MutableState<Boolean>,
) {
    // Only the first six suggestions are shown; an empty list renders an empty column.
    val items = suggestions.value.take(6)
    Column(Modifier.fillMaxWidth()) {
        items.forEachIndexed { index, item ->
            val separator = if (index < items.lastIndex) 1.dp else 0.dp
            // The title is kept only when it is non-blank after trimming and differs from the
            // reference ignoring case, so title "ab-12" under reference "AB-12" is dropped as a
            // duplicate.
            val titleText = item.title?.trim()?.takeIf { it.isNotBlank() && !it.equals(item.reference, true) }
            // Brand and collection are trimmed, blanks are dropped, and the rest are joined with a
            // middle dot; if both are missing the joined string is empty and becomes null, hiding
            // the line.
            val metaText = listOfNotNull(
                item.brand?.trim()?.takeIf { it.isNotBlank() },
                item.collection?.trim()?.takeIf { it.isNotBlank() },
            ).joinToString(" · ").takeIf { it.isNotBlank() }
            // Picking a suggestion fills in the reference and closes the list.
            val select = remember(item, reference, focusManager) {
                {
                    // The lambda writes straight into the caller's MutableState holders, so every
                    // observer of these states recomposes with the picked reference.
                    selectedReference.value = item.reference
                    reference.value = item.reference
                    suggestions.value = emptyList<SaleOfferSuggestion>()
                    referenceFocused.value = false
                    focusManager.clearFocus()
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = select)
                    .padding(horizontal = 12.dp, vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                WorkingFeedThumbnail(item.image, item.reference)
                // weight(1f) gives the text column the width left after the thumbnail, and the
                // 48.dp minimum keeps rows evenly tall when only the reference line shows.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp),
                    verticalArrangement = Arrangement.spacedBy(1.dp),
                ) {
                    Text(item.reference, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                    if (titleText != null) {
                        Text(titleText, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                    }
                    if (metaText != null) {
                        Text(metaText, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // The last row's 0.dp separator emits no divider box.
            if (separator > 0.dp) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(separator)
                        .background(MaterialTheme.colorScheme.outline.copy(alpha = 0.22f)),
                )
            }
        }
    }
}

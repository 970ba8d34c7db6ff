/*
 * Draws one centred placeholder block for admin lists with nothing to show. Every padding, gap,
 * icon size and font size goes through scaled with the same scale value, so all of them are
 * derived from one factor.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rentador.android.ui.util.rememberCompactScale
import com.rentador.android.ui.util.scaled

/**
 * Centred icon, title and subtitle for an empty or failed list; the retry button shows only when
 * onRetry is given.
 */
@Composable
internal fun AdminEmptyState(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onRetry: (() -> Unit)? = null,
) {
    // The scale is read once and passed to each size and to AdminEmptyStateRetryText, so the
    // button label matches the rest of the block.
    val scale = rememberCompactScale()
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp.scaled(scale)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp.scaled(scale)),
    ) {
        // A null contentDescription makes accessibility services skip the icon, because the title
        // and subtitle already carry the meaning.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(40.dp.scaled(scale)),
        )
        // The copy replaces only fontSize, so line height and the other theme properties stay
        // unscaled.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium.copy(fontSize = MaterialTheme.typography.titleMedium.fontSize.scaled(scale)),
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale)),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Without onRetry no button is composed, and spacedBy adds no gap after the subtitle.
        if (onRetry != null) {
            OutlinedButton(onClick = onRetry) { AdminEmptyStateRetryText(scale) }
        }
    }
}

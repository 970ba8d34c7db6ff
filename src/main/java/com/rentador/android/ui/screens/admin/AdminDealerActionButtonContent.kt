/*
 * Draws the label of a dealer action button on one semi-bold line, with the labelLarge font size
 * adjusted by scale through scaled.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.rentador.android.ui.util.scaled

internal class AdminDealerActionButtonContent(
    private val scale: Float,
    private val text: String
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge.copy(
                fontSize = MaterialTheme.typography.labelLarge.fontSize.scaled(scale)
            ),
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

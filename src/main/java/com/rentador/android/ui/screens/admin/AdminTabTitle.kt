/*
 * Draws one admin tab's label from the tab's string resource on a single line, with an ellipsis
 * when it is too long, in bodyMedium with its font size passed through scaled(scale).
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.rentador.android.ui.util.scaled

internal class AdminTabTitle(
    private val tab: AdminTab,
    private val scale: Float
) {
    @Composable
    operator fun invoke() {
        // Only the font size is replaced; every other bodyMedium attribute comes from the theme
        // unchanged.
        Text(
            stringResource(tab.titleRes),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale)
            )
        )
    }
}

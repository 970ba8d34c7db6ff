/*
 * Shows the localized retry label inside a Row, in the theme's bodyMedium style with its font size
 * passed through scaled with the given scale.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.ui.util.scaled

@Composable
internal fun RowScope.AdminEmptyStateRetryText(scale: Float) {
    // The whole bodyMedium style is copied with only fontSize replaced, so the other style
    // attributes still come from the theme.
    Text(
        stringResource(R.string.admin_error_button_retry),
        style = MaterialTheme.typography.bodyMedium.copy(fontSize = MaterialTheme.typography.bodyMedium.fontSize.scaled(scale))
    )
}

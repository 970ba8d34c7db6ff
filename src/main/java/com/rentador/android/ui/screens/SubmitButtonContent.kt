/*
 * Fills the change-password submit button's row: while loading, a small spinner precedes an
 * updating label; otherwise only the button label shows.
 */
package com.rentador.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R

/**
 * The RowScope receiver means callers must invoke this inside a Row-based slot, such as a Button's
 * content.
 */
@Composable
internal fun RowScope.SubmitButtonContent(isLoading: Boolean) {
    if (isLoading) {
        // Drawn in onPrimary, the theme color for content on a primary surface.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(8.dp))
    }
    Text(
        if (isLoading) stringResource(R.string.profile_change_password_updating)
        else stringResource(R.string.profile_change_password_button)
    )
}

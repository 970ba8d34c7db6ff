/*
 * Draws the new-password eye icon, picking glyph and spoken label from the current visibility
 * flag.
 */
package com.rentador.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

@Composable
internal fun NewPasswordVisibilityIcon(showNewPassword: MutableState<Boolean>) {
    // When the password is shown, both icon and description offer to hide it; when hidden, they
    // offer to show it.
    Icon(
        imageVector = if (showNewPassword.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
        contentDescription = stringResource(if (showNewPassword.value) R.string.working_feed_hide_password else R.string.working_feed_show_password)
    )
}

/*
 * Draws the trailing icon of a password field: an eye-off glyph while the password is visible, an
 * open eye while it is hidden.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.theme.appMuted

@Composable
internal fun ProfilePasswordFieldIcon(
    isVisible: Boolean,
) {
    // The content description flips with the glyph, so screen readers hear hide when the text is
    // visible and show when it is hidden.
    Icon(
        imageVector = if (isVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
        contentDescription = stringResource(
            if (isVisible) R.string.working_feed_hide_password
            else R.string.working_feed_show_password,
        ),
        modifier = Modifier.size(20.dp),
        tint = appMuted,
    )
}

/*
 * Draws the contents of a row-based button for copying a temporary password: a copy icon, a small
 * gap, then a semibold label from string resources, with both sizes passed through scaled using
 * the caller's scale.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.util.scaled

@Composable
internal fun RowScope.CopyTempPasswordLabel(scale: Float) {
    // contentDescription is null because the text label beside the icon already names the action.
    Icon(
        Icons.Default.ContentCopy,
        contentDescription = null,
        modifier = Modifier.size(18.dp.scaled(scale))
    )
    Spacer(Modifier.size(6.dp.scaled(scale)))
    Text(
        text = stringResource(R.string.admin_dealers_temp_password_copy),
        fontWeight = FontWeight.SemiBold
    )
}

/*
 * Draws a filter button: a tune icon with an optional count badge and an optional text label
 * beside it. All clicks go straight to onClick.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Opens the filters. A badge shows how many filters are active; buttonLabel, when given, is shown
 * beside the icon, and contentDescription names an icon-only button for accessibility.
 */
@Composable
fun FilterActionButton(
    activeCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    buttonLabel: String? = null,
) {
    // The minimum height of 48dp keeps the button a comfortable touch target even when it shows
    // only the icon.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 48.dp),
        contentPadding = PaddingValues(horizontal = 12.dp),
    ) {
        // The badge appears only for a count above zero, so zero or a negative count shows a plain
        // icon.
        BadgedBox(
            badge = {
                if (activeCount > 0) Badge { Text(activeCount.toString()) }
            },
        ) {
            Icon(
                Icons.Default.Tune,
                contentDescription = contentDescription,
                modifier = Modifier.size(20.dp),
            )
        }
        // The spacer and label are added only when a label is given, so an icon-only button stays
        // compact.
        if (buttonLabel != null) {
            Spacer(Modifier.width(8.dp))
            Text(buttonLabel)
        }
    }
}

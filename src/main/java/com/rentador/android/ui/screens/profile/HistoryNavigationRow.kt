/*
 * Draws the history entry of the profile navigation, whose click switches the shared profile route
 * to the history screen.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

@Composable
internal fun ColumnScope.HistoryNavigationRow(profileRoute: MutableState<String>) {
    // The click writes the literal "history" into the caller-owned profileRoute state, so any
    // composable reading that state recomposes.
    ProfileNavigationRow(
        title = stringResource(R.string.profile_screen_history),
        icon = Icons.Outlined.ReceiptLong,
        onClick = { profileRoute.value = "history" }
    )
}

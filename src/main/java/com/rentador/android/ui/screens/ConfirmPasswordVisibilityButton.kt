/*
 * Renders a tap-to-toggle button for the confirm-password visibility flag.
 */
package com.rentador.android.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ConfirmPasswordVisibilityButton(showConfirmPassword: MutableState<Boolean>) {
    // Inverts the caller-owned state in place, so readers of that state recompose.
    IconButton(onClick = { showConfirmPassword.value = !showConfirmPassword.value }) {
        ConfirmPasswordVisibilityIcon(showConfirmPassword)
    }
}

/*
 * Picks the eye icon and its accessibility label from the shared visibility flag. Content reads
 * value during composition, which subscribes it to the state, so a toggle made by CredentialRow
 * redraws this icon.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff

import com.rentador.android.R

internal class PasswordVisibilityIcon(private val passwordVisible: MutableState<Boolean>) {
    @Composable
    fun Content() {
        Icon(
            imageVector = if (passwordVisible.value) {
                Icons.Default.VisibilityOff
            } else {
                Icons.Default.Visibility
            },
            contentDescription = stringResource(
                if (passwordVisible.value) {
                    R.string.working_feed_hide_password
                } else {
                    R.string.working_feed_show_password
                },
            ),
        )
    }
}

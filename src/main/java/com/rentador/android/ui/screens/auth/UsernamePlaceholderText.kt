/*
 * Chooses the username field's placeholder string from a flag given at construction, then draws it
 * as plain text.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

internal class UsernamePlaceholderText(private val usernameMode: Boolean) {
    @Composable
    fun Content() {
        val placeholder = if (usernameMode) {
            stringResource(R.string.login_username_admin_placeholder)
        } else {
            stringResource(R.string.login_username_placeholder)
        }
        Text(text = placeholder)
    }
}

/*
 * Lays out two trailing icon buttons in a row: one asks for a saved credential, the other flips
 * password visibility. The lookup flag and the auth state are passed in as plain values.
 * Visibility is a shared MutableState that this row writes and PasswordVisibilityIcon reads, so a
 * toggle here recomposes that icon.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.rentador.android.ui.viewmodels.AuthUiState

internal class CredentialRow(
    private val onRequestSavedCredential: (Boolean) -> Unit,
    private val credentialLookupInProgress: Boolean,
    private val uiState: AuthUiState,
    private val passwordVisible: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick = { onRequestSavedCredential(true) },
                enabled = !credentialLookupInProgress && !uiState.isLoading,
            ) {
                CredentialLookupIcon(
                    credentialLookupInProgress = credentialLookupInProgress,
                ).Content()
            }
            IconButton(
                onClick = { passwordVisible.value = !passwordVisible.value },
            ) {
                PasswordVisibilityIcon(passwordVisible).Content()
            }
        }
    }
}

/*
 * Shows a key icon for the saved-credential action, or a small spinner in its place while a lookup
 * runs. The flag is fixed when the class is built and Content reads only that flag, so the caller
 * must build it again with the current value on each composition.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VpnKey

import com.rentador.android.R

internal class CredentialLookupIcon(private val credentialLookupInProgress: Boolean) {
    @Composable
    fun Content() {
        if (credentialLookupInProgress) {
            // The spinner replaces the icon rather than sitting beside it, so the enclosing button
            // always has exactly one child.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Default.VpnKey,
                contentDescription = stringResource(R.string.login_use_saved_credentials_button),
            )
        }
    }
}

/*
 * Supplies what goes inside the login button: a white spinner while the auth state reports
 * loading, and otherwise the button's label. Content is an extension on RowScope, so it can only
 * be called where a RowScope receiver is in scope, such as a button's content lambda. The state is
 * fixed when the class is built, so each new state needs a new instance.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.viewmodels.AuthUiState

internal class LoginButtonContent(private val uiState: AuthUiState) {
    @Composable
    fun RowScope.Content() {
        if (uiState.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = stringResource(R.string.login_button),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
}

/*
 * Renders the logout action as a full-width filled button with 8dp rounded corners inside a lazy
 * list item. Tapping it calls the onLogout callback given at construction. The item itself changes
 * no state.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R

internal class LogoutButtonItem(
    private val onLogout: () -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        val shape = RoundedCornerShape(8.dp)
        // The surfaceVariant container with onSurface text keeps this button neutral, unlike the
        // error-colored deletion button.
        val buttonColors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurface,
        )
        Button(
            onClick = this.onLogout,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            shape = shape,
            colors = buttonColors,
        ) {
            Text(stringResource(R.string.profile_logout_button))
        }
    }
}

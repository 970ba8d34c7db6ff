/*
 * Renders a full-width text button in the theme's error color inside a lazy list item. Tapping it
 * writes "deletion" into the shared profile route state. Because that state is a MutableState, any
 * composable reading it recomposes.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R

internal class DeleteAccountButtonItem(
    private val profileRoute: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Only the content color is overridden, to the error color. Every other color keeps the
        // text-button defaults.
        val buttonColors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
        TextButton(
            onClick = { profileRoute.value = "deletion" },
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            colors = buttonColors,
        ) {
            Text(stringResource(R.string.profile_delete_account_button))
        }
    }
}

/*
 * Draws the review dialog's cancel button in the admin primary colour.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.data.model.DealerRegistrationItem

internal class ReviewCancelButton(
    private val reviewTarget: MutableState<DealerRegistrationItem?>,
) {
    @Composable
    fun Content() {
        // A click only clears the shared review target. Nothing is passed to any review callback,
        // so the pending action, notes and expiry stay in their states until someone else resets
        // them.
        TextButton(
            onClick = { reviewTarget.value = null },
            colors = ButtonDefaults.textButtonColors(
                contentColor = AdminPrimary,
            ),
            content = { Text(stringResource(android.R.string.cancel)) },
        )
    }
}

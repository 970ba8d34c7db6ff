/*
 * Dismisses the subscription dialog without saving anything. It does this by setting the shared
 * target state to null, the same step the confirm button takes after saving.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.DealerRegistrationItem

// Dismiss button of the subscription dialog.
internal class SubscriptionCancelButton(
    private val subscriptionTarget: MutableState<DealerRegistrationItem?>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { subscriptionTarget.value = null },
            colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary)
        ) {
            Text("Cancel")
        }
    }
}

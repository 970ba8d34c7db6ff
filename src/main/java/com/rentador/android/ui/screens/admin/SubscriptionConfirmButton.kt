/*
 * Saves an edited dealer subscription and then closes the dialog. On click it reads the expiry,
 * seats and notes states and passes them, with the dealer id, to the update callback. Only after
 * that does it null the shared target state. The expiry text goes through normalizeIsoDate before
 * it is passed.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.DealerRegistrationItem

// Confirm button of the subscription dialog: saves the edited subscription and closes the dialog.
internal class SubscriptionConfirmButton(
    private val onUpdateSubscription: (String, String, Int?, String) -> Unit,
    private val target: DealerRegistrationItem,
    private val subscriptionExpiry: MutableState<String>,
    private val subscriptionAllowedSeats: MutableState<String>,
    private val subscriptionNotes: MutableState<String>,
    private val subscriptionTarget: MutableState<DealerRegistrationItem?>
) {
    @Composable
    operator fun invoke() {
        // The seats text is trimmed and then parsed. Blank or non-numeric input gives null, so no
        // seat count is sent. "0" or "-2" becomes 1, and "5" stays 5. The notes are passed
        // untrimmed.
        TextButton(
            onClick = {
                val id = target.id
                val normalizeIsoDate = normalizeIsoDate(subscriptionExpiry.value)
                val numValueOf = subscriptionAllowedSeats.value.trim().toIntOrNull()
                // At least one seat when a number was entered
                val numCoerceAtLeast = numValueOf?.coerceAtLeast(1)
                onUpdateSubscription(id, normalizeIsoDate, numCoerceAtLeast, subscriptionNotes.value)
                subscriptionTarget.value = null
            },
            colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary)
        ) {
            Text("Save")
        }
    }
}

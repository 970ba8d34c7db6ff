/*
 * Draws the body of a dealer review dialog from MutableState strings that its caller owns. Each
 * recomposition reads the current values, and typing writes them straight back, so the caller sees
 * the edits when the dialog is confirmed. The expiry field shows only while the action state
 * equals "approve". Switching to another action hides that field but leaves its text in place.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.ui.util.scaled

// Review dialog body: dealer summary, review notes and, when approving, an expiry date.
internal class ReviewDialogBody(
    private val scale: Float,
    private val target: DealerRegistrationItem,
    private val reviewNotes: MutableState<String>,
    private val reviewAction: MutableState<String>,
    private val reviewExpiry: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Spacing goes through scaled so that the gaps follow the same scale factor as the rest of
        // the admin UI.
        Column(verticalArrangement = Arrangement.spacedBy(10.dp.scaled(scale))) {
            // A read-only line that joins the company name and phone with a bullet.
            Text(
                text = target.companyName + " \u2022 " + target.dealerPhone,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Grows from two to three visible lines. The text is stored as typed, with no
            // trimming.
            OutlinedTextField(
                value = reviewNotes.value,
                onValueChange = { reviewNotes.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Notes") },
                singleLine = false,
                maxLines = 3,
                minLines = 2
            )
            // An exact, case-sensitive match, so any other value, empty included, leaves out the
            // expiry field.
            if (reviewAction.value == "approve") {
                OutlinedTextField(
                    value = reviewExpiry.value,
                    onValueChange = { reviewExpiry.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Expiry date") },
                    placeholder = { Text("YYYY-MM-DD") },
                    singleLine = true
                )
            }
        }
    }
}

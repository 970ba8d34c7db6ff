/*
 * Draws the review dialog's confirm button. A click passes the target's id, the chosen action, the
 * notes and, for approvals only, an expiry date to onReview, and then clears the review target.
 * Its colour and its label follow the same action state: green with the approve label, or red with
 * the reject label for any other value.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.DealerRegistrationItem

internal class ReviewConfirmButton(
    private val onReview: (String, String, String, String?) -> Unit,
    private val target: DealerRegistrationItem,
    private val reviewAction: MutableState<String>,
    private val reviewNotes: MutableState<String>,
    private val reviewExpiry: MutableState<String>,
    private val reviewTarget: MutableState<DealerRegistrationItem?>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = {
                onReview(
                    target.id,
                    reviewAction.value,
                    reviewNotes.value,
                    // The expiry date only applies to approvals
                    if (reviewAction.value == "approve") {
                        // The raw text from the expiry field goes through normalizeIsoDate before
                        // it is passed as the fourth argument.
                        normalizeIsoDate(reviewExpiry.value)
                    } else {
                        null
                    },
                )
                reviewTarget.value = null
            },
            colors = ButtonDefaults.textButtonColors(
                contentColor = if (reviewAction.value == "approve") {
                    // Any action other than "approve" gets the red colour, which matches the
                    // reject label that ReviewActionLabel shows.
                    AdminGreen
                } else {
                    AdminRed
                },
            ),
            content = {
                with(ReviewActionLabel(reviewAction)) {
                    Content()
                }
            },
        )
    }
}

/*
 * Opens the dealer review form in reject mode for one registration, carrying over its verification
 * notes.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

internal class RejectDealerAction(
    private val item: DealerRegistrationItem,
    private val reviewTarget: MutableState<DealerRegistrationItem?>,
    private val reviewAction: MutableState<String>,
    private val reviewNotes: MutableState<String>,
    private val reviewExpiry: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        reviewTarget.value = item
        reviewAction.value = "reject"
        reviewNotes.value = item.verificationNotes ?: ""
        // Expiry is cleared for rejection, unlike the approve action, which prefills it from the
        // subscription.
        reviewExpiry.value = ""
    }
}

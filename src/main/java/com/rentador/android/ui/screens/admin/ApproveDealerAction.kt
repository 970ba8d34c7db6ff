/*
 * Opens the dealer review form in approve mode for one registration, copying its verification
 * notes and subscription expiry into the caller's review states.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

internal class ApproveDealerAction(
    private val item: DealerRegistrationItem,
    private val reviewTarget: MutableState<DealerRegistrationItem?>,
    private val reviewAction: MutableState<String>,
    private val reviewNotes: MutableState<String>,
    private val reviewExpiry: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        reviewTarget.value = item
        reviewAction.value = "approve"
        // Null notes and a null expiry both become empty strings; take(10) keeps an expiry shorter
        // than ten characters whole.
        reviewNotes.value = item.verificationNotes ?: ""
        // Keep only the date part (yyyy-MM-dd) of the expiry timestamp
        reviewExpiry.value = item.subscriptionExpiresAt?.take(10) ?: ""
    }
}

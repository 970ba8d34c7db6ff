/*
 * Seeds the subscription edit form from one dealer registration: expiry trimmed to its date part,
 * seat count as text, and verification notes.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

internal class SubscriptionEditAction(
    private val item: DealerRegistrationItem,
    private val subscriptionTarget: MutableState<DealerRegistrationItem?>,
    private val subscriptionExpiry: MutableState<String>,
    private val subscriptionAllowedSeats: MutableState<String>,
    private val subscriptionNotes: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        subscriptionTarget.value = item
        // Keep only the date part (yyyy-MM-dd) of the expiry timestamp
        subscriptionExpiry.value = item.subscriptionExpiresAt?.take(10) ?: ""
        subscriptionAllowedSeats.value = item.allowedSeats.toString()
        // Notes come from verificationNotes, the same field the review actions prefill, with null
        // becoming blank.
        subscriptionNotes.value = item.verificationNotes ?: ""
    }
}

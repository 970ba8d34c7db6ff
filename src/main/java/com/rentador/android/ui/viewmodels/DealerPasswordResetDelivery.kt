/*
 * Bundles a dealer's id, label, message and temporary password after a reset.
 */
package com.rentador.android.ui.viewmodels

data class DealerPasswordResetDelivery(
    val dealerId: String,
    val dealerLabel: String,
    val message: String,
    val temporaryPassword: String
)

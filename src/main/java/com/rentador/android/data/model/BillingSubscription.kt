/*
 * Holds one user's billing subscription as immutable values: only id, userId and status are
 * required, while the rest default to null, false or one seat.
 */
package com.rentador.android.data.model

/**
 * Period, grace and expiry times stay as strings here, so comparing them needs parsing elsewhere.
 */
data class BillingSubscription(
    val id: String,
    val userId: String,
    val status: String,
    val planCode: String? = null,
    val provider: String? = null,
    val providerCustomerId: String? = null,
    val autoRenew: Boolean = false,
    val graceUntil: String? = null,
    val currentPeriodStart: String? = null,
    val currentPeriodEnd: String? = null,
    val expiresAt: String? = null,
    val allowedSeats: Int = 1,
    val allowedSeatsSource: String? = null,
    val renewalReminder: BillingRenewalReminder? = null,
    val lastTransactionId: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)

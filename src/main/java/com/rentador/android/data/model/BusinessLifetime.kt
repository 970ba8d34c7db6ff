/*
 * Holds a payer count plus nullable first-payment time, observed days and months, and two rates.
 */
package com.rentador.android.data.model

data class BusinessLifetime(
    val recordedPayers: Int = 0,
    val firstPaymentAt: String? = null,
    val observedDays: Double? = null,
    val observedMonths: Double? = null,
    val registrationToPaidRate: Double? = null,
    val currentPaidShare: Double? = null,
)

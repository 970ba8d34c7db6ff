/*
 * Holds registration and first-payer counts for a period beside the previous period's counts.
 */
package com.rentador.android.data.model

/**
 * A null registrationToPaidRate keeps an absent rate apart from zero.
 */
data class BusinessPeriod(
    val registrations: Int = 0,
    val firstPayers: Int = 0,
    val previousRegistrations: Int = 0,
    val previousFirstPayers: Int = 0,
    val registeredCohortPaid: Int = 0,
    val registrationToPaidRate: Double? = null,
)

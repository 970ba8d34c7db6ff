/*
 * Counts records with missing dates, unknown amounts or exclusions; every count defaults to zero.
 */
package com.rentador.android.data.model

data class BusinessQuality(
    val missingPaymentDates: Int = 0,
    val missingRefundDates: Int = 0,
    val unknownAmounts: Int = 0,
    val excludedPayments: Int = 0,
)

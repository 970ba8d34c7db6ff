/*
 * Counts alerts as a total plus offers and requests, all defaulting to zero.
 */
package com.rentador.android.data.model

data class ReferenceAlertSummary(
    val total: Int = 0,
    val offers: Int = 0,
    val requests: Int = 0
)

/*
 * Marks one billing method as on or off, off by default.
 */
package com.rentador.android.data.model

data class BillingMethodFlag(
    val enabled: Boolean = false
)

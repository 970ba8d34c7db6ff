/*
 * Holds settings for the stripe and usdt methods, each defaulting to its own no-argument instance.
 */
package com.rentador.android.data.model

data class BillingMethods(
    val stripe: BillingMethodFlag = BillingMethodFlag(),
    val usdt: BillingUsdtMethod = BillingUsdtMethod()
)

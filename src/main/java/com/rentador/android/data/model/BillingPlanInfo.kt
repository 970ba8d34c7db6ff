/*
 * Holds one billing plan's code, name, term in days and seat count (default one), plus optional
 * Stripe and USDT prices and a configured flag for each rail.
 */
package com.rentador.android.data.model

data class BillingPlanInfo(
    val code: String,
    val name: String,
    val durationDays: Int,
    val allowedSeats: Int = 1,
    val stripeAmount: Double? = null,
    val stripeCurrency: String? = null,
    val stripeAmountUsd: Double? = null,
    val usdtAmount: Double? = null,
    val stripeConfigured: Boolean = false,
    val usdtConfigured: Boolean = false,
)

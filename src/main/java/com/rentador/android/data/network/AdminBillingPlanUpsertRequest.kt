/*
 * Billing plan upsert fields; the defaults give one seat, an active plan and no Stripe or USDT
 * prices.
 */
package com.rentador.android.data.network

data class AdminBillingPlanUpsertRequest(
    val name: String,
    val durationDays: Int,
    val allowedSeats: Int = 1,
    val stripePriceId: String? = null,
    val stripeAmount: Double? = null,
    val stripeCurrency: String? = null,
    val usdtAmount: Double? = null,
    val isActive: Boolean = true
)

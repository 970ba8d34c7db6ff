/*
 * Describes one billing plan: its duration in days, seat count, optional Stripe and USDT pricing,
 * active flag and audit timestamps.
 */
package com.rentador.android.data.model

data class AdminBillingPlanItem(
    val id: String,
    val code: String,
    val name: String,
    val durationDays: Int,
    val allowedSeats: Int = 1,
    val stripePriceId: String? = null,
    val stripeAmount: Double? = null,
    val stripeCurrency: String? = null,
    val usdtAmount: Double? = null,
    val isActive: Boolean = true,
    val source: String? = null,
    val updatedByUserId: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)

package com.rentador.android.data.model

/** Ringkasan referral milik dealer sendiri. */
data class DealerOwnReferralView(
    val eligible: Boolean = false,
    val code: String,
    val sharePath: String,
    val activatedAt: String? = null,
    val referredRegistrations: Int = 0,
    val approvedReferredDealers: Int = 0,
    val paidReferredDealers: Int = 0,
    val activePaidReferrals: Int = 0,
    val grossAttributedRevenue: Double = 0.0,
    val currentTierPercent: Int = 0,
)

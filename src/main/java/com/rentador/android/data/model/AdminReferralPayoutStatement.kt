/*
 * Holds one referral payout statement: who the referrer is, its status, period bounds, counts,
 * per-currency totals and who created, prepared, paid or voided it and when. Only the first five
 * fields must be given; the rest default to null, zero or an empty list.
 */
package com.rentador.android.data.model

/**
 * Money appears only in totalsByCurrency, one entry per currency, never as a single sum; dates
 * stay unparsed strings.
 */
data class AdminReferralPayoutStatement(
    val id: String,
    val referrerUserId: String,
    val referrerCode: String,
    val referrerDisplayName: String,
    val status: String,
    val periodStart: String? = null,
    val periodEnd: String? = null,
    val activePaidReferrals: Int = 0,
    val payoutPercent: Int = 0,
    val paymentItemCount: Int = 0,
    val refundAdjustmentItemCount: Int = 0,
    val uniqueReferredDealers: Int = 0,
    val totalsByCurrency: List<AdminReferralPayoutStatementCurrencyTotal> = emptyList(),
    val note: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val createdByUserId: String? = null,
    val updatedByUserId: String? = null,
    val preparedAt: String? = null,
    val preparedByUserId: String? = null,
    val paidAt: String? = null,
    val paidByUserId: String? = null,
    val voidedAt: String? = null,
    val voidedByUserId: String? = null
)

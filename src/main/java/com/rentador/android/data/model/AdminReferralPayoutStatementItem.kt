/*
 * Immutable record of a single statement line; because it is a data class, it compares, hashes and
 * copies by all its fields.
 */
package com.rentador.android.data.model

/**
 * Currency and every identifier and name string must be passed, while optional text and timestamp
 * strings default to null and numbers default to zero.
 */
data class AdminReferralPayoutStatementItem(
    val id: String,
    val statementId: String,
    val referrerUserId: String,
    val referrerCode: String,
    val referrerDisplayName: String,
    val referredUserId: String,
    val referredDisplayName: String,
    val referredDealerPhone: String,
    val itemKind: String,
    val transactionId: String,
    val sourceStatementId: String? = null,
    val provider: String? = null,
    val planCode: String? = null,
    val planName: String? = null,
    val grossAmount: Double = 0.0,
    val currency: String,
    val payoutPercent: Int = 0,
    val payoutAmount: Double = 0.0,
    val activePaidReferralsSnapshot: Int = 0,
    val transactionPaidAt: String? = null,
    val transactionRefundedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)

/*
 * Referrer and period bounds for a referral statement; the note is optional.
 */
package com.rentador.android.data.network

data class AdminReferralStatementCreateRequest(
    val referrerUserId: String,
    val periodStart: String,
    val periodEnd: String,
    val note: String? = null
)

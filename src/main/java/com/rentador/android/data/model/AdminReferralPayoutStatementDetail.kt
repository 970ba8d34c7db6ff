/*
 * Bundles one payout statement with its referrer record and item list; items default to empty, and
 * total, limit and offset default to zero.
 */
package com.rentador.android.data.model

data class AdminReferralPayoutStatementDetail(
    val statement: AdminReferralPayoutStatement,
    val referrer: DealerRegistrationItem,
    val items: List<AdminReferralPayoutStatementItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0
)

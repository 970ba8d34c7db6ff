/*
 * Wraps a success flag with an optional message and statement detail, each null unless supplied.
 */
package com.rentador.android.data.model

data class AdminReferralPayoutStatementDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val data: AdminReferralPayoutStatementDetail? = null
)

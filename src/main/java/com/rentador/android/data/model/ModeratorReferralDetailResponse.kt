/*
 * Success flag with optional referral detail; data may be null.
 */
package com.rentador.android.data.model

data class ModeratorReferralDetailResponse(
    val success: Boolean,
    val data: ModeratorReferralDetail? = null,
)

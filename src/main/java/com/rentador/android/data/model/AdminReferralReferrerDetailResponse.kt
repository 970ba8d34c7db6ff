/*
 * Response envelope carrying one referrer's detail, or null data alongside a message.
 */
package com.rentador.android.data.model

data class AdminReferralReferrerDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val data: AdminReferralReferrerDetail? = null,
)

/*
 * Lists referrers as dealer registrations, with total, limit and offset for paging.
 */
package com.rentador.android.data.model

data class AdminReferralReferrersResponse(
    val success: Boolean,
    val message: String? = null,
    val data: List<DealerRegistrationItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
)

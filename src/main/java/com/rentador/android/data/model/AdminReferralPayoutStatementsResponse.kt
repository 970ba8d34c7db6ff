/*
 * Wraps a page of statements with a success flag and paging counts; the list defaults to empty.
 */
package com.rentador.android.data.model

data class AdminReferralPayoutStatementsResponse(
    val success: Boolean,
    val message: String? = null,
    val data: List<AdminReferralPayoutStatement> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0
)

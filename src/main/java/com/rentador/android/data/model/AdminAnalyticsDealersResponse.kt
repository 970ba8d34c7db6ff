/*
 * Carries one page of dealer analytics rows; omitted paging fields default to zero.
 */
package com.rentador.android.data.model

data class AdminAnalyticsDealersResponse(
    val success: Boolean,
    val data: List<AdminAnalyticsDealerRow> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0
)

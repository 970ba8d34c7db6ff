/*
 * Wraps one page of admin leads; paging counts default to zero and the list to empty.
 */
package com.rentador.android.data.model

data class AdminDealerAccessLeadsResponse(
    val success: Boolean,
    val data: List<AdminDealerAccessLeadItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 0,
    val offset: Int = 0,
    val message: String? = null
)

/*
 * Holds a page of error records with total, limit and offset for paging, plus optional error text.
 */
package com.rentador.android.data.model

data class MobileErrorsResponse(
    val success: Boolean,
    val data: List<MobileError>,
    val total: Int,
    val limit: Int,
    val offset: Int,
    val error: String? = null,
)

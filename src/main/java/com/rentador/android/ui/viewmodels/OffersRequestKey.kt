/*
 * Holds one offers request's filters, sort, page limit, cursor and merge flag as a data class, so
 * two keys are equal field by field.
 */
package com.rentador.android.ui.viewmodels

internal data class OffersRequestKey(
    val exactReference: String?,
    val searchQuery: String?,
    val condition: String?,
    val currency: String?,
    val month: Int?,
    val year: String?,
    val minPrice: Double?,
    val maxPrice: Double?,
    val sort: String?,
    val limit: Int,
    val cursor: String?,
    val merge: Boolean
)

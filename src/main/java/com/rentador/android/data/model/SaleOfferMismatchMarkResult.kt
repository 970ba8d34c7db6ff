/*
 * Holds a report id, an already-reported flag and a report count, all nullable.
 */
package com.rentador.android.data.model

data class SaleOfferMismatchMarkResult(
    val reportId: String?,
    val alreadyReported: Boolean?,
    val reportCount: Int?
)

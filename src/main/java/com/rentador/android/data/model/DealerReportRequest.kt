/*
 * Holds one report about a listing: its id, kind, reason and comment.
 */
package com.rentador.android.data.model

data class DealerReportRequest(
    val listingId: String,
    val listingKind: String,
    val reason: String,
    val comment: String
)

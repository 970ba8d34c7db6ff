/*
 * Pairs a success flag with report items and a total kept apart from the list size.
 */
package com.rentador.android.data.model

data class DealerReportsResponse(
    val success: Boolean,
    val data: List<DealerReportItem>,
    val total: Int
)

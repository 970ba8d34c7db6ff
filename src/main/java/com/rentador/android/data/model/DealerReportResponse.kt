/*
 * Pairs a success flag with a result that may be null.
 */
package com.rentador.android.data.model

data class DealerReportResponse(
    val success: Boolean,
    val data: DealerReportResult?
)

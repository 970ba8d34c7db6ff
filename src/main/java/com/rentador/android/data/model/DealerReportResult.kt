/*
 * Holds a single alreadyReported flag, which is false when not passed.
 */
package com.rentador.android.data.model

data class DealerReportResult(
    val alreadyReported: Boolean = false
)

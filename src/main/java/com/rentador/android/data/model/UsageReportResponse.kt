/*
 * Wraps a usage report reply as a success flag plus an optional report that defaults to null.
 */
package com.rentador.android.data.model

data class UsageReportResponse(
    val success: Boolean,
    val data: UsageReport? = null
)

/*
 * Wraps a report with a success flag; data stays null unless given.
 */
package com.rentador.android.data.model

data class BusinessReportResponse(
    val success: Boolean,
    val data: BusinessReport? = null,
)

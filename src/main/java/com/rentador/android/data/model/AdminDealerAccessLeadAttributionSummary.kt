/*
 * Attribution fields for a dealer access lead; every field is nullable and defaults to null, so
 * any subset may be present.
 */
package com.rentador.android.data.model

data class AdminDealerAccessLeadAttributionSummary(
    val source: String? = null,
    val medium: String? = null,
    val campaign: String? = null,
    val content: String? = null,
    val term: String? = null,
    val yclid: String? = null,
    val gclid: String? = null,
    val leadId: String? = null,
)

/*
 * Describes one dealer access lead for admin views; message, locale and timestamps may be null,
 * and attribution falls back to a default summary when not passed.
 */
package com.rentador.android.data.model

data class AdminDealerAccessLeadItem(
    val id: String,
    val leadId: String,
    val companyName: String,
    val contactPhone: String,
    val countryCity: String,
    val monthlyTradingVolume: String,
    val message: String? = null,
    val locale: String? = null,
    val status: String,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val attributionSummary: AdminDealerAccessLeadAttributionSummary = AdminDealerAccessLeadAttributionSummary()
)

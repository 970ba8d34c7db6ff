/*
 * The admin billing-plan list response; data defaults to an empty list rather than null.
 */
package com.rentador.android.data.model

data class AdminBillingPlansResponse(
    val success: Boolean,
    val message: String? = null,
    val data: List<AdminBillingPlanItem> = emptyList(),
)

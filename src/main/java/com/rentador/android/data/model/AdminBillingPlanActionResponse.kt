/*
 * The result of one admin billing-plan action: a success flag, an optional message and at most one
 * plan.
 */
package com.rentador.android.data.model

data class AdminBillingPlanActionResponse(
    val success: Boolean,
    val message: String? = null,
    val data: AdminBillingPlanItem? = null,
)

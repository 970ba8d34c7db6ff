/*
 * Carries only the active flag for a billing plan status request.
 */
package com.rentador.android.data.network

data class AdminBillingPlanStatusRequest(
    val isActive: Boolean
)

package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.AdminBillingPlanItem

/**
 * UI state for admin billing-plan catalog management.
 */
data class AdminBillingPlansUiState(
    val isLoading: Boolean = false,
    val items: List<AdminBillingPlanItem> = emptyList(),
    val includeInactive: Boolean = true,
    val actionInProgressPlanCode: String? = null,
    val error: String? = null,
    val successMessage: String? = null
)

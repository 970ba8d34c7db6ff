/*
 * Immutable state for the admin billing-plan list, showing inactive plans by default and tracking
 * which plan code is being processed.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.AdminBillingPlanItem

/**
 * UI state for admin billing-plan catalog management.
 */
data class AdminBillingPlansUiState(
    val isLoading: Boolean = false,
    val items: List<AdminBillingPlanItem> = emptyList(),
    val includeInactive: Boolean = true,
    val processingCode: String? = null,
    val errorMessage: String? = null,
    val successMessage: String? = null
) {
    /**
     * Alias of errorMessage, set at construction; body properties are left out of the generated
     * equals and hashCode.
     */
    val error: String? = errorMessage
    /**
     * Alias of processingCode; copy with a new processingCode recomputes it.
     */
    val actionInProgressPlanCode: String? = processingCode
}

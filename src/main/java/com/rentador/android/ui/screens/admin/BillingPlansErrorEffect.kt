/*
 * Shows the billing plans error in a snackbar while the billing tab is selected, then calls
 * clearStatus on the view model.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.ui.viewmodels.AdminBillingPlansUiState
import com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel

internal suspend fun billingPlansErrorEffect(
    selectedTab: MutableState<AdminTab>,
    billingPlansState: State<AdminBillingPlansUiState>,
    snackbarHostState: SnackbarHostState,
    billingPlansViewModel: AdminBillingPlansViewModel,
) {
    if (selectedTab.value != AdminTab.BILLING) return
    val error = billingPlansState.value.error ?: return
    // showSnackbar suspends until the snackbar is dismissed or times out, so clearStatus runs only
    // after that.
    snackbarHostState.showSnackbar(error)
    billingPlansViewModel.clearStatus()
}

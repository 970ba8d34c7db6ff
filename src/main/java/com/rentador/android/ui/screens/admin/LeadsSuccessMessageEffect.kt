/*
 * Shows the dealer access leads success message as a snackbar when the leads tab is selected, then
 * calls clearStatus on the leads view model.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsUiState
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel

internal suspend fun leadsSuccessMessageEffect(
    selectedTab: MutableState<AdminTab>,
    leadsState: State<AdminDealerAccessLeadsUiState>,
    snackbarHostState: SnackbarHostState,
    leadsViewModel: AdminDealerAccessLeadsViewModel,
) {
    // On any other tab it returns without calling clearStatus, so the message is left as it is.
    if (selectedTab.value != AdminTab.LEADS) return
    val message = leadsState.value.successMessage ?: return
    snackbarHostState.showSnackbar(message)
    leadsViewModel.clearStatus()
}

/*
 * Shows the dealer access leads error in a snackbar while the leads tab is selected, then calls
 * clearStatus on the leads view model.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsUiState
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel

internal suspend fun leadsErrorEffect(
    selectedTab: MutableState<AdminTab>,
    leadsState: State<AdminDealerAccessLeadsUiState>,
    snackbarHostState: SnackbarHostState,
    leadsViewModel: AdminDealerAccessLeadsViewModel,
) {
    if (selectedTab.value != AdminTab.LEADS) return
    val error = leadsState.value.error ?: return
    // clearStatus comes after the suspending showSnackbar, so it waits until the snackbar is
    // dismissed or times out.
    snackbarHostState.showSnackbar(error)
    leadsViewModel.clearStatus()
}

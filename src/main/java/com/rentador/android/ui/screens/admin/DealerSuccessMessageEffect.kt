/*
 * Shows the dealer success message as a snackbar when the dealers tab is selected, then calls
 * clearStatus on the dealer view model.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.ui.viewmodels.DealerRegistrationsUiState
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel

internal suspend fun dealerSuccessMessageEffect(
    selectedTab: MutableState<AdminTab>,
    dealerState: State<DealerRegistrationsUiState>,
    snackbarHostState: SnackbarHostState,
    dealerViewModel: DealerRegistrationsViewModel,
) {
    if (selectedTab.value != AdminTab.DEALERS) return
    val message = dealerState.value.successMessage ?: return
    // If the calling coroutine is cancelled while the snackbar is showing, clearStatus is never
    // reached.
    snackbarHostState.showSnackbar(message)
    dealerViewModel.clearStatus()
}

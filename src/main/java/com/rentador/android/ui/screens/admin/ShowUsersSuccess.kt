/*
 * Shows the users tab's success message in a snackbar, then asks the view model to clear its
 * status; nothing happens when another tab is selected.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.ui.viewmodels.AdminUsersUiState
import com.rentador.android.ui.viewmodels.AdminUsersViewModel

internal suspend fun showUsersSuccess(
    selectedTab: MutableState<AdminTab>,
    usersState: State<AdminUsersUiState>,
    snackbarHostState: SnackbarHostState,
    usersViewModel: AdminUsersViewModel
) {
    if (selectedTab.value != AdminTab.USERS) {
        return
    }
    usersState.value.successMessage?.let {
        snackbarHostState.showSnackbar(it)
        // Runs only after the snackbar is dismissed, because showSnackbar suspends until then.
        usersViewModel.clearStatus()
    }
}

/*
 * Shows the given error in a snackbar until it is dismissed; a null error shows nothing.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHostState

internal suspend fun showCurrentError(
    currentError: String?,
    snackbarHostState: SnackbarHostState
) {
    currentError?.let { snackbarHostState.showSnackbar(it) }
}

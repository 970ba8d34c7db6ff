/*
 * Wraps the given SnackbarHostState in a SnackbarHost, so snackbars shown through that state
 * appear wherever this is invoked.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

internal class SnackbarHostContent(
    private val snackbarHostState: SnackbarHostState
) {
    @Composable
    operator fun invoke() {
        SnackbarHost(snackbarHostState)
    }
}

/*
 * Shows the admin_leads_open_failed string in a snackbar, suspending the caller until that
 * snackbar is dismissed.
 */
package com.rentador.android.ui.screens.admin

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.rentador.android.R

internal suspend fun showLeadsOpenFailed(
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    snackbarHostState.showSnackbar(context.getString(R.string.admin_leads_open_failed))
}

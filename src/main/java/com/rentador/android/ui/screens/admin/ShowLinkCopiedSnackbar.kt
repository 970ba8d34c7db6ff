/*
 * Shows the admin_leads_registration_link_copied string in a snackbar, and must run in a coroutine
 * because showSnackbar suspends until dismissal.
 */
package com.rentador.android.ui.screens.admin

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.rentador.android.R

internal suspend fun showLinkCopiedSnackbar(
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    snackbarHostState.showSnackbar(context.getString(R.string.admin_leads_registration_link_copied))
}

/*
 * Turns each dashboard event into UI feedback: a WhatsApp connect closes the system QR dialog and
 * shows a notice, and a disconnect shows a notice only.
 */
package com.rentador.android.ui.screens.admin

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.rentador.android.R
import com.rentador.android.ui.viewmodels.DashboardEvent
import com.rentador.android.ui.viewmodels.DashboardViewModel

internal suspend fun collectDashboardEvents(
    dashboardViewModel: DashboardViewModel,
    snackbarHostState: SnackbarHostState,
    context: Context,
    showSystemQrDialog: MutableState<Boolean>
) {
    // Each event waits for the previous snackbar to be dismissed, so events are handled one at a
    // time.
    dashboardViewModel.events.collect { event ->
        when (event) {
            DashboardEvent.WhatsAppConnected -> {
                // The dialog closes before the snackbar because showSnackbar suspends until
                // dismissal; closing it afterwards would keep the dialog up that long.
                showSystemQrDialog.value = false
                snackbarHostState.showSnackbar(context.getString(R.string.dashboard_whatsapp_connected_notice))
            }

            DashboardEvent.WhatsAppDisconnected -> {
                snackbarHostState.showSnackbar(context.getString(R.string.dashboard_whatsapp_disconnected_notice))
            }
        }
    }
}

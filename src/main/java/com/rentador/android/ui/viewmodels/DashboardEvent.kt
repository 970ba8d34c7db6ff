/*
 * Two payload-free dashboard events, for WhatsApp becoming connected or disconnected.
 */
package com.rentador.android.ui.viewmodels

sealed interface DashboardEvent {
    data object WhatsAppConnected : DashboardEvent
    data object WhatsAppDisconnected : DashboardEvent
}

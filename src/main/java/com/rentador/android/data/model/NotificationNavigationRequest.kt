/*
 * Carries one navigation target with a revision counter and optional dealer search text.
 */
package com.rentador.android.data.model

data class NotificationNavigationRequest(
    val revision: Long,
    val destination: NotificationDestination,
    val reportingContext: DealerReportingContext? = null,
    val dealerSearch: String? = null
)

/*
 * One inbox notification; only id, eventType, severity, title, body and createdAt lack defaults.
 */
package com.rentador.android.data.model

data class NotificationInboxItem(
    val id: String,
    val eventType: String,
    val severity: String,
    val title: String,
    val body: String,
    val deepLink: String? = null,
    val entityRef: NotificationEntityRef? = null,
    val params: Map<String, Any> = emptyMap(),
    val readAt: String? = null,
    val deliveredAt: String? = null,
    val createdAt: String,
)

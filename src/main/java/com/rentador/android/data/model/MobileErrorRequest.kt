/*
 * Describes an error report to send; every field is nullable and defaults to null, so callers set
 * only what they know.
 */
package com.rentador.android.data.model

data class MobileErrorRequest(
    val type: String? = null,
    val message: String? = null,
    val stacktrace: String? = null,
    val appVersion: String? = null,
    val osVersion: String? = null,
    val device: DeviceInfo? = null,
    val breadcrumbs: List<String>? = null,
    val extra: Map<String, Any?>? = null,
    val severity: String? = null,
    val occurredAt: String? = null,
)

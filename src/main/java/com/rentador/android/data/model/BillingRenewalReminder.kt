/*
 * Describes one renewal reminder: rail, stage, severity, text, call to action, channels, throttle,
 * key, days left and expiry. Every field may be absent, and channels defaults to empty.
 */
package com.rentador.android.data.model

data class BillingRenewalReminder(
    val rail: String? = null,
    val stage: String? = null,
    val severity: String? = null,
    val message: String? = null,
    val cta: String? = null,
    val ctaLabel: String? = null,
    val channels: List<String> = emptyList(),
    val throttleMs: Long? = null,
    val reminderKey: String? = null,
    val daysLeft: Int? = null,
    val expiresAt: String? = null,
)

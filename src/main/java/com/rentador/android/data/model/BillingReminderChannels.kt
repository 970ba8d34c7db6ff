/*
 * Per-channel reminder switches: in-app defaults on, email and WhatsApp off.
 */
package com.rentador.android.data.model

data class BillingReminderChannels(
    val inApp: Boolean = true,
    val email: Boolean = false,
    val whatsapp: Boolean = false,
)

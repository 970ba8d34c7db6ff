/*
 * Reminder settings: off by default, default channel switches, and an optional USDT manual-renew
 * policy.
 */
package com.rentador.android.data.model

data class BillingRemindersConfig(
    val enabled: Boolean = false,
    val channels: BillingReminderChannels = BillingReminderChannels(),
    val usdtManualRenew: BillingManualRenewReminderPolicy? = null,
)

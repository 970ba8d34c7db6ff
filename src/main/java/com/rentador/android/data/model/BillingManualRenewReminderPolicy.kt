/*
 * Holds reminder stages, lead days and a throttle in milliseconds; defaults are empty lists and
 * zero.
 */
package com.rentador.android.data.model

data class BillingManualRenewReminderPolicy(
    val stages: List<String> = emptyList(),
    val leadDays: List<Int> = emptyList(),
    val throttleMs: Long = 0
)

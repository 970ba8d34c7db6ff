/*
 * Groups billing settings; each field has a default, so by default billing is disabled, reminders
 * are null and there are no plans.
 */
package com.rentador.android.data.model

data class BillingConfigData(
    val enabled: Boolean = false,
    val methods: BillingMethods = BillingMethods(),
    val reminders: BillingRemindersConfig? = null,
    val plans: List<BillingPlanInfo> = emptyList()
)

/*
 * Holds the admin referral program state: an on/off switch plus payout tiers.
 */
package com.rentador.android.data.model

data class AdminReferralProgramSettings(
    val enabled: Boolean = true,
    val tiers: List<AdminReferralTierRule> = emptyList(),
    val updatedAt: String? = null,
    val updatedByUserId: String? = null,
)

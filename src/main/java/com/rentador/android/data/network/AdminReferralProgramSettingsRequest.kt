/*
 * Carries only the on/off switch for the referral program settings.
 */
package com.rentador.android.data.network

data class AdminReferralProgramSettingsRequest(
    val enabled: Boolean
)

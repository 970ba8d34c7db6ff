/*
 * Wraps referral program settings in a success flag with an optional message.
 */
package com.rentador.android.data.model

data class AdminReferralProgramSettingsResponse(
    val success: Boolean,
    val message: String? = null,
    val data: AdminReferralProgramSettings? = null,
)

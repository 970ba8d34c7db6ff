/*
 * Maps a range of active paid referral counts to a payout percent; the maximum is optional.
 */
package com.rentador.android.data.model

data class AdminReferralTierRule(
    val minActivePaidReferrals: Int,
    val maxActivePaidReferrals: Int? = null,
    val payoutPercent: Int,
)

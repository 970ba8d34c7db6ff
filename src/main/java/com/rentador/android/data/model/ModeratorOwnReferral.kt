/*
 * Holds a referral code, share path, eligibility and two counts, defaulting to empty, false or
 * zero.
 */
package com.rentador.android.data.model

data class ModeratorOwnReferral(
    val code: String = "",
    val sharePath: String = "",
    val eligible: Boolean = false,
    val referredRegistrations: Int = 0,
    val approvedReferredDealers: Int = 0
)

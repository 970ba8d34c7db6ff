/*
 * Pairs an optional own referral view and referred-by view, both null by default.
 */
package com.rentador.android.data.model

data class DealerRegistrationReferralView(
    val own: DealerOwnReferralView? = null,
    val referredBy: DealerReferredByView? = null,
)

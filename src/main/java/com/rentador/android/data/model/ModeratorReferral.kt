/*
 * Holds an optional own-referral view and an optional referred-by view.
 */
package com.rentador.android.data.model

data class ModeratorReferral(
    val own: ModeratorOwnReferral? = null,
    val referredBy: DealerReferredByView? = null,
)

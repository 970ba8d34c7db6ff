/*
 * Action string for a referral statement status change, with an optional note.
 */
package com.rentador.android.data.network

data class AdminReferralStatementStatusRequest(
    val action: String,
    val note: String? = null
)

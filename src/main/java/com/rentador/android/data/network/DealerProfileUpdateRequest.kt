/*
 * Dealer profile update body: every profile field is nullable and defaults to null, so a caller
 * can set only some of them, while reason is always required.
 */
package com.rentador.android.data.network

data class DealerProfileUpdateRequest(
    val email: String? = null,
    val phoneNumber: String? = null,
    val companyName: String? = null,
    val licenseNumber: String? = null,
    val companyAddress: String? = null,
    val dealerName: String? = null,
    val dealerJid: String? = null,
    val reason: String,
)

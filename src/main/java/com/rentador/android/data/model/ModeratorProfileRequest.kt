/*
 * Profile edit request: fields stay null when unchanged; the reason is required.
 */
package com.rentador.android.data.model

data class ModeratorProfileRequest(
    val dealerName: String? = null,
    val companyName: String? = null,
    val companyAddress: String? = null,
    val licenseNumber: String? = null,
    val reason: String,
)

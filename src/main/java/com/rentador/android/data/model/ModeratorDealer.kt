/*
 * Holds one dealer record as a moderator sees it, with contact, license, verification, account and
 * referral fields; every property has a default, so a no-argument instance is valid.
 */
package com.rentador.android.data.model

data class ModeratorDealer(
    val id: String = "",
    val dealerName: String = "",
    val companyName: String = "",
    val companyAddress: String = "",
    val licenseNumber: String = "",
    val dealerPhone: String = "",
    val email: String = "",
    val verificationStatus: String = "pending",
    val verificationNotes: String? = null,
    val applicationRevision: String = "",
    val canReview: Boolean = false,
    val accountStatus: String? = null,
    val accountStatusNotes: String? = null,
    val hasLicenseFile: Boolean = false,
    val hasLicensePreview: Boolean = false,
    val accessAvailable: Boolean? = null,
    val canSuspend: Boolean = false,
    val canReinstate: Boolean = false,
    val referral: ModeratorReferral = ModeratorReferral()
)

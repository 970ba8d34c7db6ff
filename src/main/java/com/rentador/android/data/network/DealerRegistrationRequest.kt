/*
 * Dealer sign-up payload: email, password, phone and company name are required, as is the nested
 * DealerLicenseFileRequest; license number, address and referral code may be null.
 */
package com.rentador.android.data.network

data class DealerRegistrationRequest(
    val email: String,
    val password: String,
    val phoneNumber: String,
    val companyName: String,
    val licenseNumber: String? = null,
    val address: String? = null,
    val referralCode: String? = null,
    val licenseFile: DealerLicenseFileRequest,
)

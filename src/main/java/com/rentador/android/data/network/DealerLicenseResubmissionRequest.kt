/*
 * Carries an application revision string together with the license file payload for a
 * resubmission.
 */
package com.rentador.android.data.network

data class DealerLicenseResubmissionRequest(
    val applicationRevision: String,
    val licenseFile: DealerLicenseFileRequest
)

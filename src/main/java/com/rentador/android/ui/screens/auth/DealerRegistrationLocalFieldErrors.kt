/*
 * Collects per-field validation messages for dealer registration, where null means that field has
 * no error.
 */
package com.rentador.android.ui.screens.auth

internal data class DealerRegistrationLocalFieldErrors(
    val phoneNumber: String? = null,
    val email: String? = null,
    val companyName: String? = null,
    val licenseFile: String? = null,
) {
    /**
     * True only when all four messages are null.
     */
    val isEmpty: Boolean
        get() = phoneNumber == null &&
            email == null &&
            companyName == null &&
            licenseFile == null
}

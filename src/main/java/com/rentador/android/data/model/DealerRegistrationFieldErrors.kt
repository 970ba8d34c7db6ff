/*
 * Holds validation messages for a dealer registration, one list of strings per input field, each
 * list empty by default.
 */
package com.rentador.android.data.model

data class DealerRegistrationFieldErrors(
    val phoneNumber: List<String> = emptyList(),
    val password: List<String> = emptyList(),
    val email: List<String> = emptyList(),
    val companyName: List<String> = emptyList(),
    val licenseNumber: List<String> = emptyList(),
    val address: List<String> = emptyList(),
    val licenseFile: List<String> = emptyList(),
) {
    /**
     * True only when all seven lists are empty, so a single message under any field makes it
     * false.
     */
    val isEmpty: Boolean
        get() =
            phoneNumber.isEmpty() &&
                password.isEmpty() &&
                email.isEmpty() &&
                companyName.isEmpty() &&
                licenseNumber.isEmpty() &&
                address.isEmpty() &&
                licenseFile.isEmpty()
}

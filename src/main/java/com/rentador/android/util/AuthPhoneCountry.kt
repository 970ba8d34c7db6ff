/*
 * Pairs an ISO code with a dial code; flag and name come from resolveCountryInfoByIso, falling
 * back to a fixed emoji and the raw ISO code.
 */
package com.rentador.android.util

data class AuthPhoneCountry(
    val isoCode: String,
    val dialCode: String
) {
    val flagEmoji: String
        get() = resolveCountryInfoByIso(isoCode)?.flagEmoji ?: "\uD83C\uDF10"

    val countryName: String
        get() = resolveCountryInfoByIso(isoCode)?.countryName ?: isoCode

    val dialCodeLabel: String
        get() = "+$dialCode"

    val fullLabel: String
        get() = "$flagEmoji +$dialCode $countryName"
}

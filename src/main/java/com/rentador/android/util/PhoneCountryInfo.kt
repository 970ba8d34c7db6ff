package com.rentador.android.util

import java.util.Locale

/**
 * Display details of a country: its English name and its flag.
 */
data class PhoneCountryInfo(
    val countryName: String,
    val flagEmoji: String,
)

/**
 * Looks up a two-letter region code, e.g. "GB" gives United Kingdom and its flag. Codes that are
 * not two letters, or that the JDK does not know, give null.
 */
fun resolveCountryInfoByIso(isoCode: String?): PhoneCountryInfo? {
    val iso = isoCode?.trim()?.uppercase(Locale.ROOT).orEmpty()
    if (iso.length != 2 || !iso.all { it in 'A'..'Z' }) return null
    val name = Locale("", iso).getDisplayCountry(Locale.ENGLISH)
    if (name.isBlank() || name.equals(iso, ignoreCase = true)) return null
    // Each letter maps to its regional indicator symbol; the pair renders as the flag.
    val flag = iso.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    return PhoneCountryInfo(countryName = name, flagEmoji = flag)
}

/**
 * Digits of a phone number only, e.g. "+44 20 7946-0000" gives "442079460000"; null when there
 * are none.
 */
fun normalizePhoneDigits(value: String?): String? =
    value?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() }

/**
 * The country whose dial code opens the number, the longest code winning ("971..." is the UAE,
 * not a shorter code). Null when no known dial code matches.
 */
fun inferPhoneCountryInfo(phone: String?): PhoneCountryInfo? {
    val digits = normalizePhoneDigits(phone) ?: return null
    val country = AUTH_PHONE_COUNTRIES
        .filter { digits.startsWith(it.dialCode) }
        .maxByOrNull { it.dialCode.length }
        ?: return null
    return resolveCountryInfoByIso(country.isoCode)
}

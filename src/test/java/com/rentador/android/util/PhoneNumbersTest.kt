/*
 * Checks the phone helpers: normalizePhoneDigits keeps only the digits, inferPhoneCountryInfo
 * names a country from the dial code, and resolveAuthPhoneCountry picks the login picker's
 * country.
 */
package com.rentador.android.util

import com.rentador.android.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Phone numbers: their digits, the country their dial code names, and the login picker's country. */
@RunWith(AppTestRunner::class)
class PhoneNumbersTest {
    @Test fun numbersAreNormalisedAndTheirCountryInferred() {
        assertEquals("971501234567", normalizePhoneDigits("+971 (50) 123-4567"))
        // A string without digits gives null.
        assertNull(normalizePhoneDigits("n/a"))

        assertEquals(PhoneCountryInfo("United Arab Emirates", "\uD83C\uDDE6\uD83C\uDDEA"), inferPhoneCountryInfo("+971 50 123 4567"))
        assertEquals("United Kingdom", inferPhoneCountryInfo("+44 20 7946 0000")?.countryName)
        assertEquals("United States", inferPhoneCountryInfo("+1 212 555 0100")?.countryName)
        // An unknown dial code gives null, and so does an empty string.
        assertNull(inferPhoneCountryInfo("+999 123"))
        assertNull(inferPhoneCountryInfo(""))

        // Spaces around the code are tolerated.
        assertEquals("GB", resolveAuthPhoneCountry(" 44 ").isoCode)
        assertEquals("AE", resolveAuthPhoneCountry("+44").isoCode)
    }
}

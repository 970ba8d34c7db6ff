/*
 * Pairs a parsed phone identifier's country with its local number part.
 */
package com.rentador.android.ui.screens.auth

import com.rentador.android.util.AuthPhoneCountry

internal data class ParsedPhoneIdentifier(
    val country: AuthPhoneCountry,
    val localNumber: String,
)

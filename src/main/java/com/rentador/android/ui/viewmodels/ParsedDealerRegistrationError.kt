/*
 * Holds a dealer registration error message plus optional per-field errors, absent by default.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.DealerRegistrationFieldErrors

internal data class ParsedDealerRegistrationError(
    val message: String,
    val fieldErrors: DealerRegistrationFieldErrors? = null
)

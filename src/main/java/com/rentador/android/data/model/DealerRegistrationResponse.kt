/*
 * Registration outcome: a success flag, with a nullable message and registration id.
 */
package com.rentador.android.data.model

data class DealerRegistrationResponse(
    val success: Boolean,
    val message: String?,
    val registrationId: String?,
)

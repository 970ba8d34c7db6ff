package com.rentador.android.ui.viewmodels

sealed interface AuthEvent {
    /**
     * Carries the identifier and password that were used for the successful login.
     */
    data class LoginSuccess(
        val identifier: String,
        val password: String,
    ) : AuthEvent
}

/*
 * Acts as a collector for the auth event flow: when a LoginSuccess event arrives, it passes that
 * event's identifier and password to the credential helper to be saved as a password credential.
 * Every other event is ignored.
 */
package com.rentador.android.ui.navigation

import com.rentador.android.credentials.CredentialManagerHelper
import com.rentador.android.ui.viewmodels.AuthEvent
import kotlinx.coroutines.flow.FlowCollector

class LoginCredentialCollector(
    private val credentialHelper: CredentialManagerHelper
) : FlowCollector<AuthEvent> {
    override suspend fun emit(value: AuthEvent) {
        when (value) {
            is AuthEvent.LoginSuccess -> {
                credentialHelper.savePasswordCredential(value.identifier, value.password)
            }
            else -> Unit
        }
    }
}

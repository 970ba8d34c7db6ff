/*
 * Opens the revoke-sessions prompt for one dealer by setting it as the target and clearing any
 * reason left from an earlier prompt.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

internal class RevokeSessionsAction(
    private val item: DealerRegistrationItem,
    private val revokeSessionsTarget: MutableState<DealerRegistrationItem?>,
    private val revokeSessionsReason: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        revokeSessionsTarget.value = item
        revokeSessionsReason.value = ""
    }
}

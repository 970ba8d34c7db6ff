/*
 * Opens the password-reset form for one dealer, setting the mode to "generated" and clearing the
 * manual value and reason in the caller's states.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.data.model.DealerRegistrationItem

internal class PasswordResetAction(
    private val item: DealerRegistrationItem,
    private val passwordResetTarget: MutableState<DealerRegistrationItem?>,
    private val passwordResetMode: MutableState<String>,
    private val passwordResetManualValue: MutableState<String>,
    private val passwordResetReason: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        passwordResetTarget.value = item
        passwordResetMode.value = "generated"
        // Cleared on each open so a value typed for an earlier dealer is not carried over.
        passwordResetManualValue.value = ""
        passwordResetReason.value = ""
    }
}

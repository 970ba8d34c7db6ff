/*
 * Provides the dismiss action for a password-reset delivery, tinted with AdminPrimary. Its click
 * first resets the shared copied flag to false and then asks the view model to clear the delivery,
 * so the copied notice does not carry over to a later delivery.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel

/**
 * Hides the copied notice and clears the pending password reset delivery.
 */
@Composable
internal fun AdminScreenDismissButton(
    passwordCopiedToastShown: MutableState<Boolean>,
    dealerViewModel: DealerRegistrationsViewModel
) {
    TextButton(
        onClick = {
            passwordCopiedToastShown.value = false
            dealerViewModel.clearPasswordResetDelivery()
        },
        colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary),
    ) {
        Text(text = stringResource(R.string.admin_dealers_temp_password_dismiss))
    }
}

/*
 * Provides the copy action for the temporary password, labelled by AdminScreenCopyButtonLabel at
 * the same scale as the details view. On click it hands the password to the given ClipboardManager
 * as an AnnotatedString. It then sets the shared flag that AdminScreenDealerDetails reads to show
 * its copied notice.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import com.rentador.android.ui.viewmodels.DealerPasswordResetDelivery

/**
 * Copies the temporary password to the clipboard and marks the copied notice as shown.
 */
@Composable
internal fun AdminScreenPasswordCopiedButton(
    clipboardManager: ClipboardManager,
    delivery: DealerPasswordResetDelivery,
    passwordCopiedToastShown: MutableState<Boolean>,
    scale: Float
) {
    TextButton(
        onClick = {
            clipboardManager.setText(AnnotatedString(delivery.temporaryPassword))
            passwordCopiedToastShown.value = true
        },
        colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary),
    ) {
        AdminScreenCopyButtonLabel(scale = scale)
    }
}

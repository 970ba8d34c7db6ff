/*
 * Renders a password-reset delivery as a vertical stack: the dealer label, the message, a tinted
 * box holding the temporary password and, while the shared flag is true, a copied notice. The flag
 * is a MutableState owned by the caller; this composable only reads it, while the copy and dismiss
 * buttons write it, so the notice appears or disappears on the next recomposition.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.DealerPasswordResetDelivery

/**
 * Shows the dealer, the reset message and the selectable temporary password.
 */
@Composable
internal fun AdminScreenDealerDetails(
    scale: Float,
    delivery: DealerPasswordResetDelivery,
    passwordCopiedToastShown: MutableState<Boolean>
) {
    // Spacing, corner radius and padding all go through scaled with the same scale, so they change
    // together.
    Column(
        verticalArrangement = Arrangement.spacedBy(scaled(10.dp, scale)),
    ) {
        Text(
            text = delivery.dealerLabel,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text = delivery.message,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Using surfaceVariant at 55% opacity sets the password box apart from the message while
        // the background still shows through.
        Surface(
            shape = RoundedCornerShape(scaled(10.dp, scale)),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            // SelectionContainer lets the user select the password by hand as well as with the
            // copy button. fillMaxWidth makes the tinted box span the column.
            SelectionContainer(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(scaled(12.dp, scale)),
            ) {
                Text(
                    text = delivery.temporaryPassword,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Reading value here subscribes this composable to the flag, so the copy button setting it
        // true shows the notice and dismiss setting it false hides it.
        if (passwordCopiedToastShown.value) {
            Text(
                text = stringResource(R.string.admin_dealers_temp_password_copied),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

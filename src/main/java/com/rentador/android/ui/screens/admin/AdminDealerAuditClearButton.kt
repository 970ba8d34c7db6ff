/*
 * Renders an OK text button that sets the shared auditTarget state to null when clicked, so any
 * composable that reads that state recomposes.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.data.model.DealerRegistrationItem

internal class AdminDealerAuditClearButton(
    private val auditTarget: MutableState<DealerRegistrationItem?>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { auditTarget.value = null }
        ) {
            // The label comes from the platform's own OK string, not from an app resource.
            Text(stringResource(android.R.string.ok))
        }
    }
}

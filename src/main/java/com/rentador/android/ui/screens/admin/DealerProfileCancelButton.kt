/*
 * Renders a text button in the admin primary colour that sets the shared profile target state to
 * null. It does not call the update callback.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.data.model.DealerRegistrationItem

/**
 * The confirm button also clears this profile target state, but it calls the update callback
 * first.
 */
internal class DealerProfileCancelButton(
    private val profileTarget: MutableState<DealerRegistrationItem?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { profileTarget.value = null },
            colors = ButtonDefaults.textButtonColors(contentColor = AdminPrimary)
        ) {
            Text(stringResource(R.string.action_cancel))
        }
    }
}

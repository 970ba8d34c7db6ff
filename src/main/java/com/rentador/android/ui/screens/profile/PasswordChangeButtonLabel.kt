/*
 * Picks the password-change button label: an updating message while passwordChangeLoading is true,
 * the normal button text otherwise, both taken from string resources.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R

@Composable
internal fun RowScope.PasswordChangeButtonLabel(
    passwordChangeLoading: Boolean
) {
    // The whole label is swapped, so the row's width can change between states.
    Text(
        if (passwordChangeLoading) {
            stringResource(R.string.profile_change_password_updating)
        } else {
            stringResource(R.string.profile_change_password_button)
        }
    )
}

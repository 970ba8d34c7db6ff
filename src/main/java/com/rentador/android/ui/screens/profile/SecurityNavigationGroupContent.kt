/*
 * Supplies the security group's single row: a change-password entry with a verified-user icon. The
 * trailing lambda passed to ProfileNavigationRow sets the shared route to "password".
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class SecurityNavigationGroupContent(
    private val profileRoute: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        ProfileNavigationRow(
            stringResource(R.string.profile_change_password_button),
            Icons.Outlined.VerifiedUser,
        ) {
            // Writing the MutableState recomposes every composable that reads the route, using the
            // new value.
            profileRoute.value = "password"
        }
    }
}

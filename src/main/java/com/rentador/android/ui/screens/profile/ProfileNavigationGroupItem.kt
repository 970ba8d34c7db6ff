/*
 * Renders three navigation rows in a column, in the order language, support, about. Each row's
 * click writes its own route string into the shared profile route state. Only the language row
 * shows an extra value.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class ProfileNavigationGroupItem(
    private val normalizedLanguage: String,
    private val profileRouteState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        ProfileNavigationRow(
            title = stringResource(R.string.profile_language_title),
            icon = Icons.Outlined.Language,
            extraValue = profileNativeLanguage(normalizedLanguage),
            onClick = { profileRouteState.value = "language" },
        )
        ProfileNavigationRow(
            title = stringResource(R.string.profile_screen_support),
            icon = Icons.Outlined.SupportAgent,
            onClick = { profileRouteState.value = "support" },
        )
        ProfileNavigationRow(
            title = stringResource(R.string.profile_screen_about),
            icon = Icons.Outlined.VerifiedUser,
            onClick = { profileRouteState.value = "about" },
        )
    }
}

/*
 * Shows the about section and wires its privacy link so that a tap sets the shared profile route
 * to "privacy".
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProfileAboutItem(
    private val profileRouteState: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ProfileAbout(
            onOpenPrivacy = { profileRouteState.value = "privacy" },
        )
    }
}

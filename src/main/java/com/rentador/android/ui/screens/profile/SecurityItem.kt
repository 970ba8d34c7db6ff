/*
 * Adds a security section: a localized title, then a ProfileNavigationGroup holding a
 * SecurityNavigationGroupContent. Both share the same route state, so its row can change the
 * profile route.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class SecurityItem(
    private val profileRoute: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        ProfileSectionLabel(stringResource(R.string.profile_security_title))
        ProfileNavigationGroup { SecurityNavigationGroupContent(profileRoute)(this) }
    }
}

/*
 * Places a ProfileNavigationGroupItem inside a ProfileNavigationGroup, passing it the group
 * lambda's receiver. The item is rebuilt from the language and shared route on each composition.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NavigationGroupItem(
    private val normalizedLanguage: String,
    private val profileRoute: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        ProfileNavigationGroup { ProfileNavigationGroupItem(normalizedLanguage, profileRoute)(this) }
    }
}

/*
 * Passes the normalized language as the selected choice to the language picker and forwards each
 * pick to onChangeLanguage unchanged.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProfileLanguageChoicesItem(
    private val normalizedLanguage: String,
    private val onChangeLanguage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        ProfileLanguageChoices(
            selected = normalizedLanguage,
            onChangeLanguage = onChangeLanguage,
        )
    }
}

/*
 * Renders two support detail lines: the support email under the localized email label, followed by
 * a WhatsApp line whose label and number are fixed text, with the number shown in monospace.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R

internal class SupportEmailItem(
    private val supportEmail: String,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ProfileDetailLine(
            label = stringResource(R.string.profile_screen_email),
            value = supportEmail,
        )
        ProfileDetailLine(
            label = "WhatsApp",
            value = "+971 50 000 00 00",
            monospace = true,
        )
    }
}

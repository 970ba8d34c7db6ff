/*
 * Shows the user's information section: a label followed by name, email, phone and WhatsApp lines.
 * All values come from a current user that may be null.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.User

internal class ProfileDetailsItem(
    private val currentUser: User?,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        ProfileSectionLabel(stringResource(R.string.profile_screen_information))
        ProfileDetailLine(
            stringResource(R.string.profile_screen_name),
            resolveUserDisplayName(this.currentUser) ?: "",
        )
        ProfileDetailLine(
            stringResource(R.string.profile_screen_email),
            this.currentUser?.email ?: "",
        )
        ProfileDetailLine(
            stringResource(R.string.profile_screen_phone),
            this.currentUser?.dealerProfile?.dealerPhone ?: "",
        )
        ProfileDetailLine(
            "WhatsApp",
            stringResource(
                if (resolveWhatsappLinkStatus(this.currentUser) == "linked") R.string.working_feed_whatsapp_linked
                else R.string.working_feed_whatsapp_unlinked,
            ),
            true,
        )
    }
}

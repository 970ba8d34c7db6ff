/*
 * Renders a lazy-list item holding the dealer's referral card, with actions that copy either the
 * referral code or a resolved share link to the clipboard. Each copy also writes a localized
 * confirmation into the caller-owned MutableState, which the card reads back as its copied
 * message, so the message survives recomposition.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import com.rentador.android.R
import com.rentador.android.data.model.User

internal class ReferralCopyItem(
    private val currentUser: User?,
    private val clipboardManager: ClipboardManager,
    private val referralCopiedMessage: MutableState<String?>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The referral card is only shown when the dealer's referral program is eligible.
        val referral = currentUser?.dealerProfile?.referral?.takeIf { it.eligible }
        // If the user is null, has no dealer profile or referral, or the referral is not eligible,
        // this item emits nothing.
        if (referral != null) {
            ReferralSectionCard(
                referral = referral,
                copiedMessage = referralCopiedMessage.value,
                onCopyCode = {
                    clipboardManager.setText(AnnotatedString(referral.code))
                    referralCopiedMessage.value = context.getString(R.string.profile_referral_code_copied)
                },
                onCopyLink = {
                    clipboardManager.setText(AnnotatedString(resolveReferralShareUrl(referral.sharePath)))
                    referralCopiedMessage.value = context.getString(R.string.profile_referral_link_copied)
                },
            )
        }
    }
}

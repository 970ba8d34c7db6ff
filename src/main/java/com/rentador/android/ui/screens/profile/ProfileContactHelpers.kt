package com.rentador.android.ui.screens.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.rentador.android.R
import com.rentador.android.data.model.User
import com.rentador.android.data.network.ApiConfig
import java.util.Locale

/**
 * The name shown for a user: company name, dealer name, display name, then username; the first
 * non-blank one wins. Null when there is none or no user.
 */
internal fun resolveUserDisplayName(user: User?): String? =
    listOf(
        user?.dealerProfile?.companyName,
        user?.dealerProfile?.dealerName,
        user?.displayName,
        user?.username,
    ).firstNotNullOfOrNull { name -> name?.trim()?.takeIf { it.isNotBlank() } }

/** The dealer's WhatsApp link status, trimmed and lowercased, e.g. "linked"; "" when unknown. */
internal fun resolveWhatsappLinkStatus(user: User?): String =
    user?.dealerProfile?.whatsappLinkStatus?.trim()?.lowercase(Locale.US).orEmpty()

/** Full referral link: an absolute share path is kept, a relative one is put on the app's server. */
internal fun resolveReferralShareUrl(sharePath: String): String {
    val path = sharePath.trim()
    if (path.startsWith("http://") || path.startsWith("https://")) return path
    return ApiConfig.BASE_URL + "/" + path.trimStart('/')
}

/** Builds the intents that open support contacts, in the order they should be tried. */
internal object ProfileSupportLaunchContract {
    fun buildEmailIntents(email: String, subject: String): List<Intent> {
        val address = email.trim()
        return listOf(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
                putExtra(Intent.EXTRA_SUBJECT, subject)
            },
            Intent(Intent.ACTION_SEND).apply {
                type = "message/rfc822"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
                putExtra(Intent.EXTRA_SUBJECT, subject)
            },
        )
    }

    /** A URL is opened as it is; a phone number goes to the WhatsApp app, then to wa.me. */
    fun buildWhatsAppIntents(rawValue: String): List<Intent> {
        val value = rawValue.trim()
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return listOf(Intent(Intent.ACTION_VIEW, Uri.parse(value)))
        }
        val digits = value.filter { it.isDigit() }
        if (digits.isEmpty()) return emptyList()
        return listOf(
            Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=$digits")),
            Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits")),
        )
    }
}

private fun Context.startFirst(intents: List<Intent>): Boolean =
    intents.any { intent ->
        if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { startActivity(intent) }.isSuccess
    }

/** Opens a mail app addressed to email, with the support subject. */
internal fun openEmail(context: Context, email: String) {
    context.startFirst(
        ProfileSupportLaunchContract.buildEmailIntents(
            email = email,
            subject = context.getString(R.string.profile_support_email_subject),
        ),
    )
}

/** Opens url in the app that handles it; a failure (no such app) is ignored. */
internal fun openExternalUrl(context: Context, url: String) {
    val target = url.trim()
    if (target.isEmpty()) return
    context.startFirst(listOf(Intent(Intent.ACTION_VIEW, Uri.parse(target))))
}

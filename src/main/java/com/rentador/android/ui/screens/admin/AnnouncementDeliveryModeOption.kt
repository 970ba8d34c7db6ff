/*
 * Pairs each announcement delivery mode with the string used for the API and a label resource.
 */
package com.rentador.android.ui.screens.admin

import androidx.annotation.StringRes
import com.rentador.android.R

/**
 * apiValue keeps the exact wire spelling such as "inbox_only", independent of the constant name.
 */
internal enum class AnnouncementDeliveryModeOption(
    val apiValue: String,
    @param:StringRes val labelRes: Int,
) {
    INBOX_AND_PUSH(
        apiValue = "inbox_and_push",
        labelRes = R.string.admin_announcements_delivery_inbox_and_push,
    ),
    INBOX_ONLY(
        apiValue = "inbox_only",
        labelRes = R.string.admin_announcements_delivery_inbox_only,
    ),
}

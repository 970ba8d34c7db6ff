/*
 * Pairs each announcement status filter with its API string and a label resource, including an ALL
 * entry that sends "all".
 */
package com.rentador.android.ui.screens.admin

import androidx.annotation.StringRes
import com.rentador.android.R

/**
 * apiValue is typed as nullable, although every entry here supplies a string, so callers still
 * have to handle null at the type level.
 */
internal enum class AnnouncementStatusOption(
    val apiValue: String?,
    @param:StringRes val labelRes: Int,
) {
    ALL(
        apiValue = "all",
        labelRes = R.string.admin_announcements_status_all,
    ),
    DRAFT(
        apiValue = "draft",
        labelRes = R.string.admin_announcements_status_draft,
    ),
    /**
     * The constant is named QUEUED, but it sends "send_requested". Look up the wire value by this
     * field, not by the constant name.
     */
    QUEUED(
        apiValue = "send_requested",
        labelRes = R.string.admin_announcements_status_send_requested,
    ),
    SENDING(
        apiValue = "sending",
        labelRes = R.string.admin_announcements_status_sending,
    ),
    SENT(
        apiValue = "sent",
        labelRes = R.string.admin_announcements_status_sent,
    ),
    CANCELLED(
        apiValue = "cancelled",
        labelRes = R.string.admin_announcements_status_cancelled,
    ),
    FAILED(
        apiValue = "failed",
        labelRes = R.string.admin_announcements_status_failed,
    ),
}

/*
 * Pairs each announcement audience with a string key and a label resource.
 */
package com.rentador.android.ui.screens.admin

import androidx.annotation.StringRes
import com.rentador.android.R

/**
 * key holds a lowercase snake_case identifier, which is separate from the localized label, so
 * changing the label text does not change the key.
 */
internal enum class AnnouncementAudienceOption(
    val key: String,
    @param:StringRes val labelRes: Int,
) {
    ACTIVE_ADMINS(
        key = "active_admins",
        labelRes = R.string.admin_announcements_audience_active_admins,
    ),
    ACTIVE_DEALERS_WITH_ACCESS(
        key = "active_dealers_with_access",
        labelRes = R.string.admin_announcements_audience_active_dealers_with_access,
    ),
}

/*
 * Lists dealer last-seen filters, each with an API string and a title resource. fromApiValue maps
 * a stored or received string back to a filter.
 */
package com.rentador.android.ui.screens.admin

import androidx.annotation.StringRes
import com.rentador.android.R

internal enum class DealerLastSeenFilter(
    val apiValue: String,
    @param:StringRes val titleRes: Int,
) {
    ALL_ACTIVITY(
        apiValue = "all",
        titleRes = R.string.admin_dealers_last_seen_filter_all,
    ),
    ONLINE_NOW(
        apiValue = "online",
        titleRes = R.string.admin_dealers_last_seen_filter_online,
    ),
    HOUR_24(
        apiValue = "24h",
        titleRes = R.string.admin_dealers_last_seen_filter_24h,
    ),
    INACTIVE_7D(
        apiValue = "inactive_7d",
        titleRes = R.string.admin_dealers_last_seen_filter_7d,
    );

    companion object {
        /**
         * Compares strings exactly and case-sensitively. Null, an empty string or an unknown value
         * such as "Online" all fall back to ALL_ACTIVITY, while "24h" returns HOUR_24. Because
         * every apiValue is distinct, entry order never changes the result.
         */
        fun fromApiValue(value: String?): DealerLastSeenFilter {
            return entries.firstOrNull { it.apiValue == value } ?: ALL_ACTIVITY
        }
    }
}

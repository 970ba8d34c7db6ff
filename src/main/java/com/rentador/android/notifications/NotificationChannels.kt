package com.rentador.android.notifications

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.rentador.android.R

/**
 * The app's notification channels: dealer activity for a user's own events, admin activity for
 * the staff events (new leads, registrations to review, subscriptions that became active, admin
 * campaigns).
 */
object NotificationChannels {
    const val DEALER_ACTIVITY = "dealer_activity"
    const val ADMIN_ACTIVITY = "admin_activity"

    private val ADMIN_EVENT_TYPES = setOf(
        "dealer.access_lead.submitted",
        "dealer.registration.pending_review",
        "dealer.subscription.became_active",
        "announcement.admin_campaign",
    )

    /**
     * Creating a channel that exists only updates its name and description, so this is safe on
     * every start.
     */
    fun ensureNotificationChannels(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannelsCompat(
            listOf(
                NotificationChannelCompat.Builder(DEALER_ACTIVITY, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName(context.getString(R.string.notifications_channel_dealer_activity_name))
                    .setDescription(context.getString(R.string.notifications_channel_dealer_activity_description))
                    .build(),
                NotificationChannelCompat.Builder(ADMIN_ACTIVITY, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName(context.getString(R.string.notifications_channel_admin_activity_name))
                    .setDescription(context.getString(R.string.notifications_channel_admin_activity_description))
                    .build(),
            )
        )
    }

    /**
     * False when the user turned the app's notifications off in system settings (or, from
     * Android 13, has not granted the permission).
     */
    fun areSystemNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun channelForEvent(eventType: String?): String =
        if (eventType?.trim()?.lowercase() in ADMIN_EVENT_TYPES) ADMIN_ACTIVITY else DEALER_ACTIVITY
}

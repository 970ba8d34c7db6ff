package com.rentador.android.notifications

import android.annotation.SuppressLint
import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.rentador.android.R
import com.rentador.android.ui.MainActivity
import com.rentador.android.ui.NotificationLaunchTarget
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Receives the app's push messages: a new token is registered with the server, and each message
 * becomes a notification whose tap opens MainActivity at the message's target.
 */
@AndroidEntryPoint
class AppFirebaseMessagingService : Hilt_AppFirebaseMessagingService() {

    @Inject
    lateinit var notificationEndpointManager: NotificationEndpointManager

    override fun onNewToken(token: String) {
        notificationEndpointManager.onNewFcmToken(token)
    }

    /**
     * The data keys notificationId, eventType, deepLink, title and body describe the message; a
     * title or body missing there comes from the message's own notification part.
     */
    @SuppressLint("MissingPermission")
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val title = data["title"] ?: message.notification?.title
        val body = data["body"] ?: message.notification?.body
        if (title.isNullOrBlank() && body.isNullOrBlank()) return

        val target = NotificationLaunchTarget(
            notificationId = data["notificationId"],
            eventType = data["eventType"],
            deepLink = data["deepLink"],
        )
        // Each message gets its own id, so its tap opens its own target.
        val notificationId = (target.notificationId ?: message.messageId ?: System.currentTimeMillis().toString()).hashCode()
        val contentIntent = PendingIntent.getActivity(
            this,
            notificationId,
            MainActivity.notificationIntent(this, target),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, NotificationChannels.channelForEvent(target.eventType))
            .setSmallIcon(R.drawable.ic_notification_small)
            .setColor(ContextCompat.getColor(this, R.color.notification_accent))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()
        NotificationManagerCompat.from(this).notify(notificationId, notification)
    }
}

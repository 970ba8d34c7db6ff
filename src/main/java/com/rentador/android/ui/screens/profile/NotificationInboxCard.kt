/*
 * Turns inbox notifications into cards and click handlers. notificationSeverityStyle maps a
 * free-form severity string to a label and colour, which NotificationInboxCard reads for its
 * header. notificationOpenAction and notificationDismissAction build the () -> Unit handlers that
 * a caller passes to the card as onOpen and onDismiss. The open handler can also write a shared
 * MutableState holding the profile route, which is how opening a notification moves the profile to
 * another page.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.NotificationInboxItem
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.action
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.statusDangerText
import com.rentador.android.ui.theme.statusInfoText
import com.rentador.android.ui.theme.statusWarningText
import com.rentador.android.ui.theme.success
import java.util.Locale

/** Label and colour for a notification severity; unknown severities read as info. */
@Composable
internal fun notificationSeverityStyle(severity: String): NotificationSeverityStyle =
    when (severity.trim().lowercase(Locale.US)) {
        "critical", "error", "danger" ->
            NotificationSeverityStyle(stringResource(R.string.profile_notifications_severity_critical), statusDangerText)
        "warning" ->
            NotificationSeverityStyle(stringResource(R.string.profile_notifications_severity_warning), statusWarningText)
        "success" ->
            NotificationSeverityStyle(stringResource(R.string.profile_notifications_severity_success), success)
        else ->
            NotificationSeverityStyle(stringResource(R.string.profile_notifications_severity_info), statusInfoText)
    }

/**
 * Opens a notification unless an inbox action is running. A notification about the subscription or
 * billing also switches the profile to its subscription page.
 */
internal fun notificationOpenAction(
    isLoading: Boolean,
    onOpenNotification: (NotificationInboxItem) -> Unit,
    notification: NotificationInboxItem,
    profileRouteState: MutableState<String>,
): () -> Unit = {
    if (!isLoading) {
        // The caller's open callback runs first for every notification, and the route switch below
        // comes in addition to it. isLoading is captured as a value when this lambda is built, so
        // the check uses the state at build time, and the handler must be rebuilt to see a change.
        onOpenNotification(notification)
        // Both fields are trimmed and lowercased with Locale.US, so case and stray spaces from the
        // server do not matter; for example " Dealer.Subscription.Expired " becomes
        // "dealer.subscription.expired" and matches the prefix.
        val eventType = notification.eventType.trim().lowercase(Locale.US)
        // A null deep link becomes "", which contains nothing, so only the event type can trigger
        // the switch; a link such as "/profile?TAB=Billing" lowercases to contain "tab=billing"
        // and matches.
        val deepLink = notification.deepLink?.trim()?.lowercase(Locale.US).orEmpty()
        if (eventType.startsWith("dealer.subscription.") || deepLink.contains("tab=billing")) {
            // Writing the shared state makes composables that read it recompose. This handler only
            // ever sets it to "subscription" and leaves it unchanged in every other case.
            profileRouteState.value = "subscription"
        }
    }
}

/** Dismisses a notification unless an inbox action is running. */
internal fun notificationDismissAction(
    isLoading: Boolean,
    onDismissNotification: (NotificationInboxItem) -> Unit,
    notification: NotificationInboxItem,
): () -> Unit = {
    if (!isLoading) {
        onDismissNotification(notification)
    }
}

/** One inbox entry: severity, unread dot, title, text, date, and open / delete buttons. */
@Composable
internal fun NotificationInboxCard(
    notification: NotificationInboxItem,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
) {
    val style = notificationSeverityStyle(notification.severity)
    // A notification counts as unread when readAt is null or blank. This one flag drives both the
    // dot in the header and the SemiBold title.
    val unread = notification.readAt.isNullOrBlank()
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = SignalCardShape,
        colors = CardDefaults.cardColors(containerColor = AppWhite),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The 8dp dot is only composed when unread, so in a read card the severity label
            // starts at the row's left edge.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (unread) {
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(action, CircleShape),
                    )
                }
                Text(text = style.label, color = style.textColor, style = MaterialTheme.typography.labelMedium)
                // weight(1f) lets the date take the width left over after the dot and label. A
                // null or blank createdAt makes formatBillingDate return null, which is shown as
                // empty text.
                Text(
                    text = formatBillingDate(notification.createdAt).orEmpty(),
                    modifier = Modifier.weight(1f),
                    color = appMuted,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Text(
                text = notification.title,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (unread) FontWeight.SemiBold else FontWeight.Normal,
            )
            // A blank body is skipped entirely, so no extra 4dp gap is added for it.
            if (notification.body.isNotBlank()) {
                Text(text = notification.body, style = MaterialTheme.typography.bodyMedium, color = appMuted)
            }
            // With Arrangement.End the buttons sit at the right in the order written, so open is
            // the rightmost button and dismiss sits to its left.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { with(DeleteNotificationButtonLabel) { invoke() } }
                TextButton(onClick = onOpen) { Text(stringResource(R.string.profile_notifications_open)) }
            }
        }
    }
}

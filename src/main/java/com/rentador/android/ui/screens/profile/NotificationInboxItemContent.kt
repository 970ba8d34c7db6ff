/*
 * Draws one inbox notification from a lazy list index, with open and dismiss actions that capture
 * the loading flag and the callbacks; only the open action also captures the route state.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rentador.android.data.model.NotificationInboxItem

internal class NotificationInboxItemContent(
    private val items: List<Any>,
    private val notificationsActionLoading: Boolean,
    private val profileRouteState: MutableState<String>,
    private val onOpenNotification: (NotificationInboxItem) -> Unit,
    private val onDismissNotification: (NotificationInboxItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // Throws if the indexed item is not a NotificationInboxItem.
        val notification = items[index] as NotificationInboxItem
        // The loading flag is a key, so the action is rebuilt whenever loading starts or ends
        // instead of keeping a stale value.
        val onOpen = remember(notificationsActionLoading, profileRouteState, onOpenNotification, notification) {
            notificationOpenAction(
                isLoading = notificationsActionLoading,
                onOpenNotification = onOpenNotification,
                notification = notification,
                profileRouteState = profileRouteState,
            )
        }
        // The route state is not a key here, so route changes leave this action cached.
        val onDismiss = remember(notificationsActionLoading, onDismissNotification, notification) {
            notificationDismissAction(
                isLoading = notificationsActionLoading,
                onDismissNotification = onDismissNotification,
                notification = notification,
            )
        }
        NotificationInboxCard(
            notification = notification,
            onOpen = onOpen,
            onDismiss = onDismiss,
        )
    }
}

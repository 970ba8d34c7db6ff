/*
 * Shared helpers for NotificationSession. They rank roles for downgrade checks, match recipients
 * while rejecting null or blank ids on either side, and map a User to a session.
 */
@file:JvmName("NotificationSessionKt")

package com.rentador.android.data.model

internal fun roleRank(role: UserRole): Int = when (role) {
    UserRole.ADMIN -> 2
    UserRole.MODERATOR -> 1
    UserRole.DEALER -> 0
}

fun ownsNotification(recipientId: String?, currentUserId: String?): Boolean {
    return !recipientId.isNullOrBlank() &&
        !currentUserId.isNullOrBlank() &&
        recipientId == currentUserId
}

fun User.notificationSession(): NotificationSession {
    return NotificationSession(
        id,
        role,
        permissions.toSet(),
        canUseProduct,
        role == UserRole.DEALER && isRestricted && !forcePasswordChange
    )
}

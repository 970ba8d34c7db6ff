/*
 * Describes what a signed-in user may receive as notifications. accepts filters each incoming
 * event by owner and approval state, then by role, permission and staff flag. requiresCleanup
 * compares this session to the next one to detect a user switch or lost access.
 */
package com.rentador.android.data.model

data class NotificationSession(
    val userId: String,
    val role: UserRole,
    val permissions: Set<Permission>,
    val active: Boolean,
    val approvalOnly: Boolean = false
) {
    fun requiresCleanup(next: NotificationSession?): Boolean {
        // True when there is no next session, the user changed, access went inactive, an
        // approval-only session got neither upgraded nor activated, the role rank fell (ADMIN 2 to
        // MODERATOR 1), or any held permission is gone.
        return next == null || userId != next.userId ||
            (active && !next.active) ||
            (approvalOnly && !next.approvalOnly && !next.active) ||
            roleRank(role) > roleRank(next.role) ||
            !next.permissions.containsAll(permissions)
    }

    fun accepts(recipientId: String?, eventType: String?, staffToolsEnabled: Boolean): Boolean {
        if (!ownsNotification(recipientId, userId)) return false
        // This check runs before the active test, so an inactive approval-only session still gets
        // the verification-approved event and nothing else.
        if (approvalOnly) return eventType == "dealer.verification.approved"
        if (!active) return false
        return when (eventType) {
            "dealer.access_lead.submitted" -> acceptsStaff(staffToolsEnabled, this, Permission.LEADS_VIEW)
            "dealer.subscription.became_active" -> {
                staffToolsEnabled && role == UserRole.ADMIN &&
                    permissions.contains(Permission.BILLING_VIEW)
            }
            "dealer.registration.pending_review" -> acceptsStaff(staffToolsEnabled, this, Permission.DEALERS_VIEW)
            "announcement.admin_campaign" -> staffToolsEnabled && role == UserRole.ADMIN
            else -> true
        }
    }

    private fun acceptsStaff(
        enabled: Boolean,
        session: NotificationSession,
        permission: Permission
    ): Boolean {
        return enabled && session.role in setOf(UserRole.ADMIN, UserRole.MODERATOR) &&
            session.permissions.contains(permission)
    }
}

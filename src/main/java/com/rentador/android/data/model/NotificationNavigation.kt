/*
 * Turns a notification's event type and deep link into a navigation request. The destination
 * depends on the user's role and permissions and on whether staff tools are enabled. Known event
 * types are matched first, then the deep link is searched for markers, and anything unmatched
 * falls back to PROFILE.
 */
package com.rentador.android.data.model

import java.util.Locale

/**
 * Returns the trimmed id in lowercase only when it is exactly 24 hex characters; null, blank or
 * any other shape gives null.
 */
fun normalizeNotificationDealerId(value: String?): String? {
    val normalized = value?.trim()
    return normalized
        ?.takeIf { it.matches(Regex("^[a-fA-F0-9]{24}$")) }
        ?.lowercase(Locale.US)
}

fun User?.notificationNavigationRequest(
    eventType: String?,
    deepLink: String?,
    staffToolsEnabled: Boolean,
    previousRevision: Long,
    dealerId: String? = null
): NotificationNavigationRequest {
    // Staff destinations need staff tools enabled plus either the ADMIN role or canModerate for
    // the given permission.
    fun canRequestStaff(permission: Permission): Boolean {
        return staffToolsEnabled && (this?.role == UserRole.ADMIN || this.canModerate(permission))
    }

    // Lowercasing with Locale.US makes matching case-insensitive; null input becomes an empty
    // string, which matches no event or marker and ends at PROFILE.
    val normalizedEventType = eventType?.trim()?.lowercase(Locale.US).orEmpty()
    val normalizedDeepLink = deepLink?.trim()?.lowercase(Locale.US).orEmpty()
    val destination = when (normalizedEventType) {
        "dealer.subscription.became_active" -> {
            // Unlike the other staff cases, this requires ADMIN with both BILLING_VIEW and
            // USERS_VIEW, and canModerate is not consulted.
            if (
                staffToolsEnabled &&
                this?.role == UserRole.ADMIN &&
                Permission.BILLING_VIEW in this.permissions &&
                Permission.USERS_VIEW in this.permissions
            ) {
                NotificationDestination.DEALERS
            } else {
                NotificationDestination.PROFILE
            }
        }

        "dealer.subscription.expiry_reminder" -> NotificationDestination.PROFILE

        "dealer.access_lead.submitted" -> {
            if (canRequestStaff(Permission.LEADS_VIEW)) {
                NotificationDestination.LEADS
            } else {
                NotificationDestination.PROFILE
            }
        }

        "dealer.verification.approved",
        "dealer.verification.rejected",
        "dealer.registration.pending_review" -> {
            if (canRequestStaff(Permission.DEALERS_VIEW)) {
                NotificationDestination.DEALERS
            } else {
                NotificationDestination.PROFILE
            }
        }

        else -> when {
            // Branch order decides ties: for an admin, a link containing both tab=billing and
            // tab=leads goes to BILLING.
            normalizedDeepLink.contains("tab=billing") &&
                staffToolsEnabled &&
                this?.role == UserRole.ADMIN -> NotificationDestination.BILLING
            normalizedDeepLink.contains("tab=leads") &&
                canRequestStaff(Permission.LEADS_VIEW) -> NotificationDestination.LEADS
            normalizedDeepLink.contains("tab=dealers") &&
                canRequestStaff(Permission.DEALERS_VIEW) -> NotificationDestination.DEALERS
            normalizedDeepLink.contains("/requests") ||
                normalizedDeepLink.contains("tab=requests") ||
                normalizedDeepLink.contains("/search") -> NotificationDestination.REQUESTS
            normalizedDeepLink.contains("/offers") ||
                normalizedDeepLink.contains("tab=offers") -> NotificationDestination.OFFERS
            else -> NotificationDestination.PROFILE
        }
    }

    // The revision is previousRevision plus one, so each request differs from the last.
    // dealerSearch is only set for became_active routed to DEALERS, where an invalid id gives an
    // empty string rather than null.
    return NotificationNavigationRequest(
        revision = previousRevision + 1L,
        destination = destination,
        dealerSearch = normalizeNotificationDealerId(dealerId).orEmpty()
            .takeIf { normalizedEventType == "dealer.subscription.became_active" && destination == NotificationDestination.DEALERS }
    )
}

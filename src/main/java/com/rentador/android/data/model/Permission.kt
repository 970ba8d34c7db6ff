/*
 * Lists the permission codes the app recognises, grouped by area prefixes such as whatsapp,
 * messages, offers, billing, users and dealers. Gson matches each incoming string against the
 * @SerializedName values, so a code from the server must equal one exactly, including case. A code
 * with no matching constant is read as null rather than as a constant. Code uses the constant
 * names, while the annotated strings are what is serialized.
 */
package com.rentador.android.data.model

import com.google.gson.annotations.SerializedName

/**
 * The wire value of each permission is its full `@SerializedName` string
 * (e.g. "whatsapp:connect" ↔ `WHATSAPP_CONNECT`).
 */
enum class Permission {
    @SerializedName("whatsapp:connect") WHATSAPP_CONNECT,
    @SerializedName("whatsapp:disconnect") WHATSAPP_DISCONNECT,
    @SerializedName("whatsapp:view_status") WHATSAPP_VIEW_STATUS,

    @SerializedName("messages:view") MESSAGES_VIEW,
    /**
     * The view_all codes for messages, offers, search and stats are separate constants beside
     * plain view, and the enum itself does not link them.
     */
    @SerializedName("messages:view_all") MESSAGES_VIEW_ALL,
    @SerializedName("messages:delete") MESSAGES_DELETE,

    @SerializedName("offers:view") OFFERS_VIEW,
    @SerializedName("offers:view_all") OFFERS_VIEW_ALL,
    @SerializedName("offers:delete") OFFERS_DELETE,
    @SerializedName("offers:edit") OFFERS_EDIT,

    @SerializedName("search:view") SEARCH_VIEW,
    @SerializedName("search:view_all") SEARCH_VIEW_ALL,

    @SerializedName("stats:view") STATS_VIEW,
    @SerializedName("stats:view_all") STATS_VIEW_ALL,

    @SerializedName("billing:view") BILLING_VIEW,
    @SerializedName("billing:edit") BILLING_EDIT,
    @SerializedName("billing:reconcile") BILLING_RECONCILE,
    /**
     * Some codes have three colon-separated parts, and the full string must match, not just its
     * prefix.
     */
    @SerializedName("billing:plans:edit") BILLING_PLANS_EDIT,

    @SerializedName("users:view") USERS_VIEW,
    @SerializedName("users:create") USERS_CREATE,
    @SerializedName("users:edit") USERS_EDIT,
    @SerializedName("users:delete") USERS_DELETE,

    @SerializedName("system:config") SYSTEM_CONFIG,
    /**
     * This code uses the notifications prefix even though it sits among the system codes, and its
     * position has no effect on matching.
     */
    @SerializedName("notifications:broadcast") NOTIFICATIONS_BROADCAST,
    @SerializedName("system:logs") SYSTEM_LOGS,
    @SerializedName("system:backup") SYSTEM_BACKUP,

    @SerializedName("mobile_errors:create") MOBILE_ERRORS_CREATE,
    @SerializedName("mobile_errors:view") MOBILE_ERRORS_VIEW,

    @SerializedName("moderation:stats:view") MODERATION_STATS_VIEW,
    @SerializedName("dealers:view") DEALERS_VIEW,
    @SerializedName("dealers:review") DEALERS_REVIEW,
    @SerializedName("dealers:profile:edit") DEALERS_PROFILE_EDIT,
    @SerializedName("dealers:status:edit") DEALERS_STATUS_EDIT,
    @SerializedName("leads:view") LEADS_VIEW,
    @SerializedName("referrals:view") REFERRALS_VIEW,
    @SerializedName("mismatches:view") MISMATCHES_VIEW,
    @SerializedName("dealer_reports:view") DEALER_REPORTS_VIEW,
    @SerializedName("account_deletion:view") ACCOUNT_DELETION_VIEW,
    @SerializedName("account_deletion:prepare") ACCOUNT_DELETION_PREPARE,
    @SerializedName("analytics:usage:view") ANALYTICS_USAGE_VIEW,
}

/*
 * Ties each moderator section to one permission through its permission property; every section
 * uses a distinct view permission.
 */
package com.rentador.android.data.model

enum class ModeratorSection(val permission: Permission) {
    STATS(Permission.MODERATION_STATS_VIEW),
    DEALERS(Permission.DEALERS_VIEW),
    LEADS(Permission.LEADS_VIEW),
    REFERRALS(Permission.REFERRALS_VIEW),
    MISMATCHES(Permission.MISMATCHES_VIEW),
    DEALER_REPORTS(Permission.DEALER_REPORTS_VIEW),
    ACCOUNT_DELETIONS(Permission.ACCOUNT_DELETION_VIEW),
}

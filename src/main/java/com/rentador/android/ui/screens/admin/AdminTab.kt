/*
 * Lists the admin sections, each paired with the string resource for its title. Declaration order
 * sets each entry's ordinal and its place in entries.
 */
package com.rentador.android.ui.screens.admin

import androidx.annotation.StringRes
import com.rentador.android.R

/**
 * Moving an entry changes its ordinal and its position in entries, which affects any code that
 * depends on either.
 */
enum class AdminTab(@param:StringRes val titleRes: Int) {
    STATS(R.string.admin_tab_statistics),
    USERS(R.string.admin_tab_users),
    DEALERS(R.string.admin_tab_dealers),
    LEADS(R.string.admin_tab_leads),
    ANNOUNCEMENTS(R.string.admin_tab_announcements),
    REFERRALS(R.string.admin_tab_referrals),
    MISMATCHES(R.string.admin_tab_mismatches),
    DEALER_REPORTS(R.string.dealer_report_admin_title),
    ACCOUNT_DELETIONS(R.string.account_deletion_admin_title),
    BILLING(R.string.admin_tab_billing),
    SYSTEM(R.string.admin_tab_system),
    LOGS(R.string.admin_tab_logs),
    ERRORS(R.string.admin_tab_errors),
}

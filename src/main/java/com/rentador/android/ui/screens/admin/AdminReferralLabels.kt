/*
 * Turns English referral messages and status codes into localized resource strings, falling back
 * to the input when nothing matches. The message table exists twice: once as a composable that
 * resolves the string directly, and once as a plain function that returns the resource ID, so it
 * can be used outside composition. Both tables must list the same messages. The four status
 * formatters lowercase their input with Locale.US before matching, while message matching is
 * exact.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import java.util.Locale

/**
 * Matches the whole message exactly and case-sensitively, so "network error. please try again."
 * falls through and is returned unchanged. Two wordings of the settings-update message share one
 * resource.
 */
@Composable
internal fun localizedReferralMessage(message: String): String =
    when (message) {
        "Referral settings updated", "Referral program settings updated" ->
            stringResource(R.string.admin_referrals_settings_updated)

        "Referral payout statement created" ->
            stringResource(R.string.admin_referrals_statement_created)

        "Referral payout statement updated" ->
            stringResource(R.string.admin_referrals_statement_updated)

        "Session expired. Please sign in again." ->
            stringResource(R.string.admin_referrals_error_session)

        "Network error. Please try again." ->
            stringResource(R.string.admin_referrals_error_network)

        "Unexpected error" ->
            stringResource(R.string.admin_referrals_error_unexpected)

        "Failed to load referral settings" ->
            stringResource(R.string.admin_referrals_error_settings_load)

        "Failed to update referral settings" ->
            stringResource(R.string.admin_referrals_error_settings_update)

        "Failed to load referral referrers" ->
            stringResource(R.string.admin_referrals_error_referrers_load)

        "Failed to load referral detail" ->
            stringResource(R.string.admin_referrals_error_detail_load)

        "Failed to load referral payout statements" ->
            stringResource(R.string.admin_referrals_error_statements_load)

        "Failed to create referral statement" ->
            stringResource(R.string.admin_referrals_error_statement_create)

        "Failed to load statement detail" ->
            stringResource(R.string.admin_referrals_error_statement_detail_load)

        "Failed to update statement status" ->
            stringResource(R.string.admin_referrals_error_statement_update)

        "Failed to open downloaded file" ->
            stringResource(R.string.admin_referrals_error_file_open)

        else ->
            message
    }

/**
 * Mirrors the localizedReferralMessage table but returns a resource ID instead of text. It needs
 * no composition, so code outside a composable can store the ID and resolve it later. It returns
 * null for any message not listed, so a caller can choose its own fallback.
 */
internal fun referralMessageResource(message: String): Int? {
    // A message added to one table but not the other will be localized in one path only.
    return when (message) {
        "Referral settings updated", "Referral program settings updated" ->
            R.string.admin_referrals_settings_updated

        "Referral payout statement created" ->
            R.string.admin_referrals_statement_created

        "Referral payout statement updated" ->
            R.string.admin_referrals_statement_updated

        "Session expired. Please sign in again." ->
            R.string.admin_referrals_error_session

        "Network error. Please try again." ->
            R.string.admin_referrals_error_network

        "Unexpected error" ->
            R.string.admin_referrals_error_unexpected

        "Failed to load referral settings" ->
            R.string.admin_referrals_error_settings_load

        "Failed to update referral settings" ->
            R.string.admin_referrals_error_settings_update

        "Failed to load referral referrers" ->
            R.string.admin_referrals_error_referrers_load

        "Failed to load referral detail" ->
            R.string.admin_referrals_error_detail_load

        "Failed to load referral payout statements" ->
            R.string.admin_referrals_error_statements_load

        "Failed to create referral statement" ->
            R.string.admin_referrals_error_statement_create

        "Failed to load statement detail" ->
            R.string.admin_referrals_error_statement_detail_load

        "Failed to update statement status" ->
            R.string.admin_referrals_error_statement_update

        "Failed to open downloaded file" ->
            R.string.admin_referrals_error_file_open

        else ->
            null
    }
}

/**
 * Lowercasing uses Locale.US so the letter mapping does not change with the device locale. For
 * example, "APPROVED" becomes "approved" and gets the approved label, while an unknown code such
 * as "On_Hold" is returned with its original casing.
 */
@Composable
internal fun formatReferralVerificationStatus(status: String): String =
    when (status.lowercase(Locale.US)) {
        "pending" -> stringResource(R.string.admin_referrals_verification_pending)
        "approved" -> stringResource(R.string.admin_referrals_verification_approved)
        "rejected" -> stringResource(R.string.admin_referrals_verification_rejected)
        else -> status
    }

/**
 * Several codes share one label: "pending" and "processing" both give the processing text, and
 * "canceled" and "cancelled" both give the canceled text. Labels come from both admin_dealers_*
 * and profile_* resources. "Past_Due" lowercases to "past_due" and matches.
 */
@Composable
internal fun formatReferralSubscriptionStatus(status: String): String =
    when (status.lowercase(Locale.US)) {
        "subscribed" -> stringResource(R.string.admin_dealers_subscription_status_subscribed)
        "active" -> stringResource(R.string.profile_subscription_status_active)
        "trial" -> stringResource(R.string.profile_subscription_status_trial)
        "pending", "processing" -> stringResource(R.string.profile_subscription_status_processing)
        "canceled", "cancelled" -> stringResource(R.string.admin_dealers_subscription_status_canceled)
        "blocked" -> stringResource(R.string.admin_dealers_subscription_status_blocked)
        "inactive" -> stringResource(R.string.profile_subscription_status_inactive)
        "expired" -> stringResource(R.string.profile_subscription_status_expired)
        "past_due" -> stringResource(R.string.profile_subscription_status_past_due)
        else -> status
    }

/**
 * Case-insensitive lookup of the four statement states; any other value is shown as received.
 */
@Composable
internal fun formatReferralStatementStatus(status: String): String =
    when (status.lowercase(Locale.US)) {
        "draft" -> stringResource(R.string.admin_referrals_status_draft)
        "prepared" -> stringResource(R.string.admin_referrals_status_prepared)
        "paid" -> stringResource(R.string.admin_referrals_status_paid)
        "voided" -> stringResource(R.string.admin_referrals_status_voided)
        else -> status
    }

/**
 * Localizes the two known item kinds, and "REFUND_ADJUSTMENT" still matches after lowercasing.
 * Other kinds pass through unchanged.
 */
@Composable
internal fun formatReferralItemKind(kind: String): String =
    when (kind.lowercase(Locale.US)) {
        "payment" -> stringResource(R.string.admin_referrals_item_payment)
        "refund_adjustment" -> stringResource(R.string.admin_referrals_item_refund_adjustment)
        else -> kind
    }

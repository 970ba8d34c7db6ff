/*
 * Turns a possibly null BillingSubscription and a processing flag into the texts, color and
 * feature list the profile screen shows for a subscription. `from` takes the expiry moment,
 * changes it to a date in the device time zone and counts whole days from today. It then picks the
 * status label and color from the display status, and a hint sentence from the display status and
 * the day count. isProcessing outranks the display status for the label and the hint, but not for
 * the feature list.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.ui.graphics.Color
import com.rentador.android.R
import com.rentador.android.billing.displayStatus
import com.rentador.android.billing.subscriptionDate
import com.rentador.android.data.model.BillingSubscription
import com.rentador.android.ui.theme.AppDanger
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.AppWarning
import com.rentador.android.ui.theme.success
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs

internal data class SubscriptionUiInfo(
    val statusLabel: String,
    val statusColor: Color,
    val expiresAtLabel: String?,
    val remainingDaysLabel: String?,
    /** Features the current plan gives: all of them while the subscription is active or in trial. */
    val features: List<SubscriptionFeatureUi> = emptyList(),
) {
    companion object {
        fun from(
            subscription: BillingSubscription?,
            isProcessing: Boolean,
            context: Context
        ): SubscriptionUiInfo {
            // expiresAt wins, and currentPeriodEnd is read only when expiresAt is null; a null
            // subscription makes the raw value null too.
            val expiresAtRaw = subscription?.expiresAt ?: subscription?.currentPeriodEnd
            val expiresAtDate = subscriptionDate(expiresAtRaw)
                ?.atZone(ZoneId.systemDefault())
                ?.toLocalDate()

            val today = LocalDate.now()
            // DAYS.between counts whole days from today to the expiry date and goes negative once
            // it has passed: today on the 10th and expiry on the 7th gives -3.
            val remainingDays = expiresAtDate?.let { ChronoUnit.DAYS.between(today, it).toInt() }
            // orEmpty turns a null subscription or status into an empty string, which matches no
            // branch below and so falls through to the inactive label and muted color.
            val displayStatus = subscription?.displayStatus().orEmpty()

            // Branch order matters: isProcessing comes first, so a pending purchase shows the
            // processing label with the warning color whatever the status.
            val (statusLabel, statusColor) = when {
                isProcessing -> context.getString(R.string.profile_subscription_status_processing) to AppWarning
                displayStatus == "trial" -> context.getString(R.string.profile_subscription_status_trial) to success
                displayStatus == "active" -> context.getString(R.string.profile_subscription_status_active) to success
                displayStatus == "past_due" -> context.getString(R.string.profile_subscription_status_past_due) to AppWarning
                displayStatus == "expired" -> context.getString(R.string.profile_subscription_status_expired) to AppDanger
                else -> context.getString(R.string.profile_subscription_status_inactive) to appMuted
            }

            // Uses the default locale, so the abbreviated month name follows the device language.
            val expiresAtLabel = expiresAtDate?.format(
                DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())
            )

            // Gives a hint only when an expiry date exists. Trial branches come before the general
            // ones so a trial gets its own wording: a trial with days -2 gives the ended-days-ago
            // text with 2.
            val remainingDaysLabel = remainingDays?.let { days ->
                when {
                    isProcessing -> context.getString(R.string.profile_subscription_hint_processing)
                    displayStatus == "trial" && days > 0 -> context.getString(
                        R.string.profile_subscription_hint_trial_ends_in_days,
                        days
                    )

                    displayStatus == "trial" && days == 0 -> context.getString(R.string.profile_subscription_hint_trial_ends_today)
                    displayStatus == "trial" -> context.getString(
                        R.string.profile_subscription_hint_trial_ended_days_ago,
                        abs(days)
                    )

                    days > 0 -> context.getString(R.string.profile_subscription_hint_days_left, days)
                    // At zero days an expired status reuses the expired status text rather than
                    // saying the plan expires today.
                    days == 0 && displayStatus == "expired" -> context.getString(R.string.profile_subscription_status_expired)
                    days == 0 -> context.getString(R.string.profile_subscription_hint_expires_today)
                    else -> context.getString(
                        R.string.profile_subscription_hint_expired_days_ago,
                        abs(days)
                    )
                }
            }

            return SubscriptionUiInfo(
                statusLabel = statusLabel,
                statusColor = statusColor,
                expiresAtLabel = expiresAtLabel,
                remainingDaysLabel = remainingDaysLabel,
                features = if (displayStatus == "active" || displayStatus == "trial") {
                    SubscriptionFeatureUi.entries.toList()
                } else {
                    emptyList()
                },
            )
        }
    }
}

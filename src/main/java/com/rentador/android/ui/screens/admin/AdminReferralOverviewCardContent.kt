/*
 * Draws the admin referral program card: a title and subtitle, then one of three bodies chosen
 * from the loading flag and whether program settings are present. With settings, it shows an
 * enable switch with a status badge, three summary rows built from the counts passed in, one row
 * per payout tier, an optional last-update line and a button to open statements. The class holds
 * every input from construction, and its invoke draws them. The switch and the two buttons report
 * taps through the three callbacks and never change any value themselves, so new values arrive as
 * a new instance from the caller.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.AdminReferralProgramSettings
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminReferralUiState

/**
 * Holds one snapshot of the card's inputs. The summary counts and revenue come in as separate
 * values beside state, and only state.total is read from state for the figures. scale goes into
 * every scaled call, so padding, spacing and text sizes all follow one factor.
 */
internal class AdminReferralOverviewCardContent(
    val scale: Float,
    val state: AdminReferralUiState,
    val settings: AdminReferralProgramSettings?,
    val onRetry: () -> Unit,
    val onOpenAllStatements: () -> Unit,
    val eligibleReferrers: Int,
    val paidReferredDealers: Int,
    val activePaidReferrals: Int,
    val grossRevenue: Double,
    val openStatements: Int,
    val onSetProgramEnabled: (Boolean) -> Unit,
) {
    /**
     * Because invoke is an operator, an instance can be called like a function. It lays everything
     * out in its own padded Column.
     */
    @Composable
    @Suppress("LongMethod")
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(scaled(16.dp, scale)),
            verticalArrangement = Arrangement.spacedBy(scaled(12.dp, scale)),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each copy keeps the theme style and swaps in only the font size, passed through
            // scaled with the card's scale, so text grows or shrinks with the spacing.
            Text(
                text = stringResource(id = R.string.admin_referrals_program_title),
                style =
                    MaterialTheme.typography.titleMedium.copy(
                        fontSize = scaled(MaterialTheme.typography.titleMedium.fontSize, scale),
                    ),
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = stringResource(id = R.string.admin_referrals_program_subtitle),
                style =
                    MaterialTheme.typography.bodySmall.copy(
                        fontSize = scaled(MaterialTheme.typography.bodySmall.fontSize, scale),
                    ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Branches are checked in order and the first match wins. With isLoading true and
            // settings null, only the spinner shows. With isLoading true and settings already
            // present, the else branch runs, so loaded content stays on screen during a reload.
            when {
                state.isLoading && settings == null -> CircularProgressIndicator(color = AdminBlue)

                // This branch is reached only when settings is null and nothing is loading, for
                // example after a failed load or when no settings exist.
                settings == null -> {
                    // A non-null state.error is shown through localizedReferralMessage. Otherwise
                    // the empty-program text is shown, so the two cases share one layout and one
                    // retry button.
                    Text(
                        text =
                            state.error?.let { localizedReferralMessage(it) }
                                ?: stringResource(id = R.string.admin_referrals_program_empty),
                        style =
                            MaterialTheme.typography.bodyMedium.copy(
                                fontSize = scaled(MaterialTheme.typography.bodyMedium.fontSize, scale),
                            ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    OutlinedButton(onClick = onRetry) {
                        Text(text = stringResource(id = R.string.admin_referrals_retry))
                    }
                }

                else -> {
                    // Here settings smart-casts to non-null: it is a val constructor property, and
                    // the branches above handled null.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(scaled(6.dp, scale)),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = stringResource(id = R.string.admin_referrals_program_enabled_title),
                            style =
                                MaterialTheme.typography.bodyMedium.copy(
                                    fontSize = scaled(MaterialTheme.typography.bodyMedium.fontSize, scale),
                                ),
                            fontWeight = FontWeight.Medium,
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) gives the hint text the width left over, so the badge and
                            // switch keep their natural sizes at the right edge.
                            Text(
                                text =
                                    if (settings.enabled) {
                                        stringResource(id = R.string.admin_referrals_program_enabled_hint)
                                    } else {
                                        stringResource(id = R.string.admin_referrals_program_disabled_hint)
                                    },
                                modifier = Modifier.weight(1f),
                                style =
                                    MaterialTheme.typography.bodySmall.copy(
                                        fontSize = scaled(MaterialTheme.typography.bodySmall.fontSize, scale),
                                    ),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The badge mirrors settings.enabled: the active label in green when
                            // true, the paused label in orange when false.
                            AdminTag(
                                label =
                                    if (settings.enabled) {
                                        stringResource(id = R.string.admin_referrals_program_active_badge)
                                    } else {
                                        stringResource(id = R.string.admin_referrals_program_paused_badge)
                                    },
                                tone = if (settings.enabled) AdminGreen else AdminOrange,
                            )
                            // checked always reflects settings.enabled, and a toggle only calls
                            // onSetProgramEnabled with the new value. The switch moves only once
                            // new settings arrive, and it stays disabled while state.isSaving is
                            // true, so no second toggle can be sent during a save.
                            Switch(checked = settings.enabled, onCheckedChange = onSetProgramEnabled, enabled = !state.isSaving)
                        }
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(scaled(8.dp, scale)),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Fills the two placeholders of the referrers string: eligibleReferrers
                        // first, then state.total. For example, 3 and 10 fill slots one and two in
                        // that order, each passed through numberFormatter.
                        AdminMetricRow(
                            label = stringResource(id = R.string.admin_referrals_summary_referrers),
                            value =
                                stringResource(
                                    id = R.string.admin_referrals_summary_referrers_value,
                                    numberFormatter.format(eligibleReferrers),
                                    numberFormatter.format(state.total),
                                ),
                        )
                        // The first slot gets the number of paid referred dealers and the second
                        // gets the active paid referrals, both passed through numberFormatter.
                        AdminMetricRow(
                            label = stringResource(id = R.string.admin_referrals_summary_paid),
                            value =
                                stringResource(
                                    id = R.string.admin_referrals_summary_paid_value,
                                    numberFormatter.format(paidReferredDealers),
                                    numberFormatter.format(activePaidReferrals),
                                ),
                        )
                        // Revenue is a Double formatted by formatAdminMoneyAmount, and the open
                        // statement count is formatted as a whole number in the second slot.
                        AdminMetricRow(
                            label = stringResource(id = R.string.admin_referrals_summary_revenue),
                            value =
                                stringResource(
                                    id = R.string.admin_referrals_summary_revenue_value,
                                    grossRevenue.formatAdminMoneyAmount(),
                                    numberFormatter.format(openStatements),
                                ),
                        )
                    }
                    Column(
                        verticalArrangement = Arrangement.spacedBy(scaled(8.dp, scale)),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Adds one row per tier in list order. An empty tiers list leaves this
                        // column with no children. Each label comes from formatReferralTierRange,
                        // and payoutPercent fills the tier value string.
                        settings.tiers.forEach { tier ->
                            AdminMetricRow(
                                label = tier.formatReferralTierRange(),
                                value =
                                    stringResource(
                                        id = R.string.admin_referrals_program_tier_value,
                                        tier.payoutPercent,
                                    ),
                            )
                        }
                    }
                    // The update line appears only when updatedAt is non-null. A null
                    // updatedByUserId shows the fixed text "system", which does not come from
                    // string resources.
                    settings.updatedAt?.let { updatedAt ->
                        Text(
                            text =
                                stringResource(
                                    id = R.string.admin_referrals_program_updated_value,
                                    updatedAt.formatAnalyticsDateTime(),
                                    settings.updatedByUserId ?: "system",
                                ),
                            style =
                                MaterialTheme.typography.bodySmall.copy(
                                    fontSize = scaled(MaterialTheme.typography.bodySmall.fontSize, scale),
                                ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Full width, and it only calls onOpenAllStatements. It appears only in the
                    // loaded branch, not while loading or on error.
                    OutlinedButton(
                        onClick = onOpenAllStatements,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(text = stringResource(id = R.string.admin_referrals_view_statements))
                    }
                }
            }
        }
    }
}

/*
 * Renders one billing plan as a card: a header row with the plan's code and name beside a
 * pill-shaped status badge, two summary lines, then two equal-width action buttons. The class
 * takes the plan item, the badge colors, a loading flag and two callbacks when it is built, and
 * its invoke function draws the card from those values. It keeps no state of its own, so each
 * recomposition draws the card only from what was passed in. Every padding, spacing and font size
 * passes through scaled with the same scale value.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.AdminBillingPlanItem
import com.rentador.android.ui.util.scaled

// 方案卡片：展示编码/状态/价格/座位并提供编辑与启停入口。
internal class AdminBillingPlanCardLambda(
    private val scale: Float,
    private val item: AdminBillingPlanItem,
    private val statusBg: Color,
    private val statusFg: Color,
    private val actionLoading: Boolean,
    private val onEdit: () -> Unit,
    private val onToggleActive: () -> Unit
) {
    /**
     * Declared as a member extension on ColumnScope, so a call needs both a ColumnScope receiver
     * and this instance in scope.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(scaled(12.dp, scale)),
            verticalArrangement = Arrangement.spacedBy(scaled(8.dp, scale))
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the code and name column all the width the badge does not use,
                // which keeps the badge at the right edge at its natural size.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(scaled(2.dp, scale))
                ) {
                    Text(
                        text = item.code,
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontSize = scaled(MaterialTheme.typography.titleSmall.fontSize, scale)
                        ),
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = item.name,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontSize = scaled(MaterialTheme.typography.bodyMedium.fontSize, scale)
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // A 999.dp corner radius is larger than any badge height, so the corners clamp
                // into fully rounded pill ends.
                Surface(shape = RoundedCornerShape(999.dp), color = statusBg) {
                    // Only the label follows isActive here; statusBg and statusFg come from the
                    // caller, so the caller must pick colors that match the same state.
                    Text(
                        text = if (item.isActive) stringResource(R.string.admin_state_active) else stringResource(R.string.admin_state_inactive),
                        modifier = Modifier.padding(horizontal = scaled(8.dp, scale), vertical = scaled(2.dp, scale)),
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = scaled(MaterialTheme.typography.labelSmall.fontSize, scale)
                        ),
                        color = statusFg,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
            // A currency that is null or blank is dropped. Currency "USD" with an amount gives
            // "USD" followed by the formatted amount, and an amount alone gives just the formatted
            // amount. When both are missing the list is empty, joins to "", and ifBlank turns it
            // into "-".
            val priceText = listOfNotNull(item.stripeCurrency?.takeIf { it.isNotBlank() }, item.stripeAmount?.let { numberFormatter.format(it) })
                .joinToString(" ")
                .ifBlank { "-" }
            // The arguments must stay in the order of the placeholders in
            // admin_billing_plans_summary_line: days, Stripe price id, price text, then USDT
            // amount. A missing id or USDT amount shows as "-".
            Text(
                text = stringResource(
                    R.string.admin_billing_plans_summary_line,
                    item.durationDays,
                    item.stripePriceId ?: "-",
                    priceText,
                    item.usdtAmount?.let { numberFormatter.format(it) } ?: "-"
                ),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = scaled(MaterialTheme.typography.bodySmall.fontSize, scale)
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = stringResource(R.string.admin_billing_plans_seats_summary, item.allowedSeats),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = scaled(MaterialTheme.typography.bodySmall.fontSize, scale)
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(scaled(8.dp, scale))
            ) {
                // Both buttons are disabled while actionLoading is true, so neither callback can
                // fire again until the caller clears the flag.
                OutlinedButton(
                    onClick = onEdit,
                    modifier = Modifier.weight(1f),
                    enabled = !actionLoading,
                    shape = RoundedCornerShape(10.dp)
                ) { Text(stringResource(R.string.admin_button_edit)) }
                // The error color marks the deactivate action on an active plan, and AdminPrimary
                // marks activate. The label below switches on the same isActive check, so the
                // color and the text always agree.
                Button(
                    onClick = onToggleActive,
                    modifier = Modifier.weight(1f),
                    enabled = !actionLoading,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (item.isActive) MaterialTheme.colorScheme.error else AdminPrimary,
                        contentColor = Color.White
                    )
                ) {
                    Text(
                        text = if (item.isActive) stringResource(R.string.admin_button_deactivate) else stringResource(R.string.admin_button_activate)
                    )
                }
            }
        }
    }
}

/*
 * Renders the amount and countdown section of a USDT invoice dialog, choosing a side-by-side or
 * stacked layout from the width available in the enclosing BoxWithConstraints. The class only
 * carries the values handed to its constructor, and Content reads them on each composition. The
 * timer text is read through State, so the timer card recomposes whenever that value changes.
 * Copying writes exactAmount, not the displayed amountLabel, to the clipboard and stores a
 * localized confirmation in the copiedMessage state the caller passed in. Both layout branches
 * build the same cards, so a change to one must be mirrored in the other.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.theme.AppDanger
import com.rentador.android.ui.theme.AppWarning

internal class UsdtInvoiceDialogContent(
    private val amountLabel: String,
    private val exactAmount: String,
    private val clipboardManager: ClipboardManager,
    private val copiedMessage: MutableState<String>,
    private val context: Context,
    private val timerLabel: State<String>,
) {
    /**
     * Declared as an extension on BoxWithConstraintsScope so that maxWidth is readable, which
     * means it can only be called inside a BoxWithConstraints content block.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Amount and timer side by side when wide enough, stacked otherwise.
        if (maxWidth >= 340.dp) {
            // Taken when maxWidth is at least 340.dp, so exactly 340.dp still gets the row and
            // 339.dp gets the stacked layout. Each child column has weight 1f and the width is
            // split evenly. When the timer is hidden, the amount column is the only weighted child
            // and fills the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        text = stringResource(R.string.profile_usdt_amount_label),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    UsdtValueCard(
                        value = amountLabel,
                        copyLabel = stringResource(R.string.profile_usdt_copy_amount_button),
                        onCopy = if (exactAmount.isBlank()) {
                            // With a blank exactAmount there is nothing to copy, so the card
                            // receives no copy callback at all.
                            null
                        } else {
                            // Remembered with every captured value as a key, so recompositions
                            // reuse one lambda instance until any of the four changes.
                            remember(clipboardManager, exactAmount, copiedMessage, context) {
                                {
                                    // The clipboard gets exactAmount rather than amountLabel, so
                                    // what is copied can differ from the formatted text shown on
                                    // the card.
                                    clipboardManager.setText(AnnotatedString(exactAmount))
                                    // context.getString is used because this runs in a click
                                    // callback outside composition, where the composable
                                    // stringResource cannot be called.
                                    copiedMessage.value = context.getString(R.string.profile_usdt_amount_copied)
                                }
                            }
                        },
                    )
                }
                // A blank timer label hides the whole timer column. Reading timerLabel.value here
                // subscribes this composition to changes in the timer state.
                if (timerLabel.value.isNotBlank()) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.profile_usdt_time_left_label),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // The value colour is AppDanger only when the label equals the localized
                        // expired string exactly. Any other text, such as a running countdown, is
                        // shown in AppWarning.
                        UsdtValueCard(
                            value = timerLabel.value,
                            copyLabel = timerLabel.value,
                            onCopy = null,
                            copyEnabled = true,
                            valueColor = if (timerLabel.value == context.getString(R.string.profile_usdt_timer_expired)) AppDanger else AppWarning,
                        )
                    }
                }
            }
        } else {
            // Narrow branch, with the same two groups stacked vertically 10.dp apart and no
            // weights, so each takes its natural width.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(
                        text = stringResource(R.string.profile_usdt_amount_label),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    UsdtValueCard(
                        value = amountLabel,
                        copyLabel = stringResource(R.string.profile_usdt_copy_amount_button),
                        onCopy = if (exactAmount.isBlank()) {
                            null
                        } else {
                            // Same remembered copy action and keys as in the row branch, so both
                            // layouts behave identically on copy.
                            remember(clipboardManager, exactAmount, copiedMessage, context) {
                                {
                                    clipboardManager.setText(AnnotatedString(exactAmount))
                                    copiedMessage.value = context.getString(R.string.profile_usdt_amount_copied)
                                }
                            }
                        },
                    )
                }
                // The timer group is omitted here under the same blank-label rule as in the row
                // layout.
                if (timerLabel.value.isNotBlank()) {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            text = stringResource(R.string.profile_usdt_time_left_label),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // The colour choice matches the row branch and compares against the same
                        // expired string.
                        UsdtValueCard(
                            value = timerLabel.value,
                            copyLabel = timerLabel.value,
                            onCopy = null,
                            copyEnabled = true,
                            valueColor = if (timerLabel.value == context.getString(R.string.profile_usdt_timer_expired)) AppDanger else AppWarning,
                        )
                    }
                }
            }
        }
    }
}

/*
 * Renders a row of three segmented buttons for 7, 30 and 90 days. The button whose value equals
 * the state's windowDays is shown as selected, and tapping a button passes its day count to
 * onWindowChange.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.rentador.android.ui.viewmodels.AdminAnalyticsUiState

/**
 * 7D / 30D / 90D segmented control.
 */
@Stable
class WindowSegmentsContent(
    private val state: AdminAnalyticsUiState,
    private val onWindowChange: (Int) -> Unit,
) {
    @Composable
    operator fun SingleChoiceSegmentedButtonRowScope.invoke() {
        val windows = listOf(7, 30, 90)
        windows.forEachIndexed { index, days ->
            val selected = state.windowDays == days
            // The click lambda is remembered per callback and day count, so each button keeps the
            // same lambda across recompositions unless either of those changes.
            val onWindowChangeForDays = remember(onWindowChange, days) {
                { onWindowChange(days) }
            }
            // itemShape uses the index and count to shape each button for its place in the row,
            // and weight(1f) splits the row width evenly.
            SegmentedButton(
                selected = selected,
                onClick = onWindowChangeForDays,
                shape = SegmentedButtonDefaults.itemShape(index = index, count = windows.size),
                modifier = Modifier.weight(1f),
                label = { Text("${days}D") }
            )
        }
    }
}

/*
 * Renders the period picker header at the top of the analytics list. A tappable bar shows the
 * selected period's label, a spinner while `state.loading` is true, and a small green dot while
 * either refresh flag is set. Tapping the bar opens a dropdown of preset periods plus a custom
 * range entry. The open flags for the menu and the date picker live in `MutableState` objects the
 * caller owns, so the caller sees and controls both, and a preset choice goes back to it through
 * `onPeriodChange`.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.AnalyticsPeriod
import com.rentador.android.ui.viewmodels.BusinessAnalyticsState

@Composable
internal fun LazyItemScope.AnalyticsHeaderItem(
    state: BusinessAnalyticsState,
    periodMenu: MutableState<Boolean>,
    showDates: MutableState<Boolean>,
    onPeriodChange: (AnalyticsPeriod) -> Unit,
) {
    // Delegating to the caller's `MutableState` means every write here, such as closing the menu,
    // changes the caller's state directly rather than a local copy.
    var periodMenuOpen by periodMenu
    // The header only ever sets this flag to true; closing the date picker and applying a custom
    // range are left to whoever reads `showDates`.
    var showDatesOpen by showDates

    // The menu is placed in the same `Box` as the bar so it is anchored to the header's top-start
    // corner.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The whole bar is the click target, so a tap anywhere on it opens the menu.
        Surface(
            onClick = { periodMenuOpen = true },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
        ) {
            Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.DateRange, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(
                        state.selectedPeriod.label,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Medium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The weighted spacer takes up the remaining width, which pushes the status
                    // indicators to the end of the row.
                    Spacer(Modifier.weight(1f))
                    if (state.loading) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                    }
                    // Either refresh flag shows the dot, and it can appear alongside the loading
                    // spinner because the two checks are independent.
                    if (state.refreshing || state.usageRefreshing) {
                        Spacer(Modifier.width(6.dp))
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(Color(0xFF34C759), CircleShape),
                        )
                    }
                }
            }
        }
        // Dismissing the menu, for example by tapping outside it, only closes it and leaves the
        // period unchanged.
        DropdownMenu(expanded = periodMenuOpen, onDismissRequest = { periodMenuOpen = false }) {
            Text(
                stringResource(R.string.business_period_time),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Each preset closes the menu before it reports the choice, so the menu is already
            // closed when the caller handles the new period.
            listOf(AnalyticsPeriod.Day, AnalyticsPeriod.Week, AnalyticsPeriod.Month).forEach { p ->
                DropdownMenuItem(text = { Text(p.label) }, onClick = { periodMenuOpen = false; onPeriodChange(p) })
            }
            // Custom range opens the date picker instead of changing the period directly
            DropdownMenuItem(
                text = { Text(AnalyticsPeriod.CustomRange.label) },
                onClick = {
                    periodMenuOpen = false
                    showDatesOpen = true
                },
            )
        }
    }
}

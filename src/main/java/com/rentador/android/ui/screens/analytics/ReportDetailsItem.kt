/*
 * Builds the centered footer of a report as one lazy-list item: the report's update time, a
 * freshness hint and, when the state is not usage-only, a button that opens the whole-app details.
 * Details visibility lives in the caller's MutableState, which this item only ever sets to true.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport
import com.rentador.android.ui.viewmodels.BusinessAnalyticsState

@Composable
internal fun LazyItemScope.ReportDetailsItem(
    report: BusinessReport,
    state: BusinessAnalyticsState,
    showDetails: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.business_updated, updated(report.asOf)), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(stringResource(R.string.business_freshness_hint), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // remember keyed on showDetails keeps the same click lambda across recompositions until a
        // different state object is passed in; when usageOnly is true the button is not composed
        // at all.
        if(!state.usageOnly) TextButton(onClick = remember(showDetails) { { showDetails.value = true } }) { Text(stringResource(R.string.whole_app_report_details)) }
    }
}

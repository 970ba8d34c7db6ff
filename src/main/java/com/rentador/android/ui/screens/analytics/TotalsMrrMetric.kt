/*
 * Shows monthly recurring revenue as a Metric with a short label, the amount taken from totals,
 * and a per-month caption that names the currency.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.BusinessMoney

internal class TotalsMrrMetric(
    private val totals: BusinessMoney?,
    private val currency: String,
    private val showDetails: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        Metric(
            stringResource(R.string.business_mrr_short),
            amount(totals?.mrr),
            stringResource(R.string.business_per_month, currency),
            remember(showDetails) { { showDetails.value = true } },
        )
    }
}

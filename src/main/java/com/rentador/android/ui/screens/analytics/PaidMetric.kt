/*
 * Shows the report's current paid-account count as a Metric with a paid label and a now caption.
 * Its click action comes from drill with the "paid" key.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport

internal class PaidMetric(
    private val report: BusinessReport,
    private val canOpenDealers: Boolean,
    private val onOpenDealers: (String) -> Unit,
) {
    @Composable
    fun Content() {
        Metric(
            stringResource(R.string.business_paid),
            count(report.accounts.paid),
            stringResource(R.string.business_now),
            drill(canOpenDealers, onOpenDealers, "paid"),
        )
    }
}

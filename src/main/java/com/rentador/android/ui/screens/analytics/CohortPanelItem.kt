/*
 * Renders a lazy-list panel about the registration cohort: a title, a value line built from the
 * period's paid-cohort count and registration count, and a muted hint line below it.
 */
package com.rentador.android.ui.screens.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.rentador.android.R
import com.rentador.android.data.model.BusinessReport

internal class CohortPanelItem(
    private val report: BusinessReport,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Panel {
            Title(stringResource(R.string.business_cohort))
            // The string resource gets registeredCohortPaid first and registrations second, so its
            // format placeholders must keep that order.
            Text(
                text = stringResource(
                    R.string.business_cohort_value,
                    report.period.registeredCohortPaid,
                    report.period.registrations,
                ),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The smaller, onSurfaceVariant-coloured style sets the hint apart from the value
            // above.
            Text(
                text = stringResource(R.string.business_cohort_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

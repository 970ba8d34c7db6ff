/*
 * Draws the processing-queue section of an admin stats card: a title above four rows pairing a
 * label with a count, for pending, processing, completed and failed work. Each count goes through
 * numberFormatter, and all padding, spacing and font size pass through scaled with the same scale
 * factor.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.StatsResponse
import com.rentador.android.ui.util.scaled

internal class AdminQueueCardContent(
    private val scale: Float,
    private val stats: StatsResponse,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The 16dp outer padding and the 12dp gap between the title and the rows are both adjusted
        // by the same scale.
        Column(
            modifier = Modifier.padding(16.dp.scaled(scale)),
            verticalArrangement = Arrangement.spacedBy(12.dp.scaled(scale)),
        ) {
            // copy replaces only the font size of titleMedium and keeps its other style
            // attributes, while the weight is set to SemiBold on top.
            Text(
                text = stringResource(R.string.admin_processing_queue),
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = MaterialTheme.typography.titleMedium.fontSize.scaled(scale),
                ),
                fontWeight = FontWeight.SemiBold,
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp.scaled(scale))) {
                // A null queue does not hide any row. Each of the four rows falls back to 0 and
                // shows the formatted zero.
                AdminMetricRow(stringResource(R.string.admin_queue_pending), numberFormatter.format(stats.queue?.pending ?: 0))
                AdminMetricRow(stringResource(R.string.admin_queue_processing), numberFormatter.format(stats.queue?.processing ?: 0))
                AdminMetricRow(stringResource(R.string.admin_queue_completed), numberFormatter.format(stats.queue?.completed ?: 0))
                // The errors label is filled from the failed field.
                AdminMetricRow(stringResource(R.string.admin_queue_errors), numberFormatter.format(stats.queue?.failed ?: 0))
            }
        }
    }
}

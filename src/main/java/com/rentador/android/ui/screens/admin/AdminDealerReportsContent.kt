package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.DealerReportItem
import com.rentador.android.ui.util.rememberCompactScale
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminDealerReportsState

/**
 * The dealer reports tab: one summary per reported dealer, or, once a dealer is opened, that
 * dealer's reports in full.
 */
@Composable
internal fun AdminDealerReportsContent(
    state: AdminDealerReportsState,
    onOpen: (String) -> Unit,
    onRefresh: () -> Unit,
    onMore: () -> Unit,
) {
    val scale = rememberCompactScale()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp.scaled(scale)),
        verticalArrangement = Arrangement.spacedBy(10.dp.scaled(scale)),
    ) {
        when {
            state.loading && state.items.isEmpty() -> item { AdminLoadingRow(stringResource(R.string.dealer_report_admin_title)) }
            state.failed && state.items.isEmpty() -> item {
                AdminEmptyState(
                    icon = Icons.Outlined.ErrorOutline,
                    title = stringResource(R.string.dealer_report_admin_title),
                    subtitle = stringResource(R.string.dealer_report_admin_load_failed),
                    onRetry = onRefresh,
                )
            }
            state.items.isEmpty() -> item { Text(stringResource(R.string.dealer_report_admin_empty)) }
            else -> {
                val reports = state.items
                items(
                    count = reports.size,
                    key = ReportItemKey({ it.id }, reports),
                    contentType = ReportItemContentType(DefaultContentType, reports),
                ) { index -> ReportItemContent(reports, state, onOpen)(this, index) }
                if (state.more) item { MoreButtonItem(onMore)(this) }
            }
        }
    }
}

/** Opens the reports of the dealer a summary card stands for. */
internal class ReportOpenAction(
    private val onOpen: (String) -> Unit,
    private val item: DealerReportItem,
) : () -> Unit {
    override fun invoke() {
        onOpen(item.dealerKey)
    }
}

/** The reported dealer's contact details under their name. */
@Composable
internal fun DealerNameDetails(item: DealerReportItem) {
    Column {
        if (item.dealerPhone.isNotBlank()) Text(item.dealerPhone, style = MaterialTheme.typography.bodySmall)
        if (item.dealerJid.isNotBlank()) {
            Text(item.dealerJid, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** One report as filed: dealer, reason, comment, offer reference and excerpt, reporter and time. */
@Composable
internal fun ReportFullDetails(item: DealerReportItem) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(item.dealerName, style = MaterialTheme.typography.titleMedium)
        DealerNameDetails(item)
        if (item.reason.isNotBlank()) Text(item.reason, style = MaterialTheme.typography.bodyMedium)
        if (item.comment.isNotBlank()) Text(item.comment, style = MaterialTheme.typography.bodyMedium)
        if (item.reference.isNotBlank()) Text(item.reference, style = MaterialTheme.typography.bodySmall)
        if (item.excerpt.isNotBlank()) {
            Text(item.excerpt, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(
            text = listOf(item.reporterName, item.createdAt.takeIf { it.isNotBlank() }?.formatAnalyticsDateTime().orEmpty())
                .filter { it.isNotBlank() }
                .joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

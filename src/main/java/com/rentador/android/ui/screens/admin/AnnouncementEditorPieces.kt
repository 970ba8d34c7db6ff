package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.NotificationCampaign
import com.rentador.android.data.model.NotificationCampaignPreview
import com.rentador.android.data.model.NotificationCampaignStats
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminAnnouncementsUiState

/** A dismissible message strip in the given colours. */
@Composable
internal fun AdminAnnouncementsBanner(message: String, background: Color, foreground: Color, onDismiss: () -> Unit) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), color = background) {
        Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(message, modifier = Modifier.weight(1f), color = foreground, style = MaterialTheme.typography.bodyMedium)
            IconButton(onClick = onDismiss) {
                Icon(Icons.Default.Close, contentDescription = stringResource(R.string.common_close), tint = foreground)
            }
        }
    }
}

/** Title, body and optional deep link of the announcement being edited. */
@Composable
internal fun AnnouncementFormFields(
    scale: Float,
    title: MutableState<String>,
    body: MutableState<String>,
    deepLink: MutableState<String>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp.scaled(scale)),
        verticalArrangement = Arrangement.spacedBy(12.dp.scaled(scale)),
    ) {
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.admin_announcements_title_label)) },
            singleLine = true,
        )
        OutlinedTextField(
            value = body.value,
            onValueChange = { body.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.admin_announcements_body_label)) },
            minLines = 4,
        )
        OutlinedTextField(
            value = deepLink.value,
            onValueChange = { deepLink.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.admin_announcements_deep_link_label)) },
            supportingText = { Text(stringResource(R.string.admin_announcements_deep_link_hint)) },
            singleLine = true,
        )
    }
}

/** Audience switches and delivery mode of the announcement being edited. */
@Composable
internal fun ColumnScope.AnnouncementDeliveryFields(
    scale: Float,
    selectedSegments: MutableState<List<String>>,
    onClearPreview: () -> Unit,
    deliveryMode: MutableState<String>,
) {
    with(AnnouncementEditorSections(scale, selectedSegments, onClearPreview, deliveryMode)) { Content() }
}

/** One chip per delivery mode; picking one drops the preview, which depends on the mode. */
@Composable
internal fun FlowRowScope.DeliveryModeChips(deliveryMode: MutableState<String>, onClearPreview: () -> Unit) {
    AnnouncementDeliveryModeOption.entries.forEach { option ->
        FilterChip(
            selected = deliveryMode.value == option.apiValue,
            onClick = {
                deliveryMode.value = option.apiValue
                onClearPreview()
            },
            label = { Text(stringResource(option.labelRes)) },
        )
    }
}

/** Who the announcement would reach: totals, push and inbox-only counts, and each audience. */
@Composable
internal fun CampaignPreviewSummary(preview: NotificationCampaignPreview, stats: NotificationCampaignStats) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.admin_announcements_preview_title), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.admin_announcements_preview_counts), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            AdminMetricRow("Total", numberFormatter.format(stats.totalRecipients))
            AdminMetricRow("Push", numberFormatter.format(stats.pushCapableRecipients))
            AdminMetricRow("Inbox only", numberFormatter.format(stats.inboxOnlyRecipients))
            AdminMetricRow(
                stringResource(AnnouncementAudienceOption.ACTIVE_ADMINS.labelRes),
                numberFormatter.format(preview.audienceBreakdown.active_admins),
            )
            AdminMetricRow(
                stringResource(AnnouncementAudienceOption.ACTIVE_DEALERS_WITH_ACCESS.labelRes),
                numberFormatter.format(preview.audienceBreakdown.active_dealers_with_access),
            )
            preview.computedAt?.let {
                Text(it.formatAnalyticsDateTime(), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** "Preview audience", or a spinner while the preview loads. */
@Composable
internal fun PreviewAudienceButtonLabel(state: AdminAnnouncementsUiState, scale: Float) {
    if (state.isPreviewLoading) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp.scaled(scale)), strokeWidth = 2.dp)
    } else {
        Text(stringResource(R.string.admin_announcements_preview_button))
    }
}

/** "Save draft" for a new announcement, "Save changes" for an existing one, or a spinner while saving. */
@Composable
internal fun SaveButtonLabel(state: AdminAnnouncementsUiState, scale: Float, initialCampaign: NotificationCampaign?) {
    if (state.isMutating) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp.scaled(scale)), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.onPrimary)
    } else {
        Text(
            stringResource(if (initialCampaign == null) R.string.admin_announcements_save_draft else R.string.admin_announcements_save_changes),
        )
    }
}

/** Previous and next page of campaigns around the range shown, e.g. "21–40 / 45". */
@Composable
internal fun AdminAnnouncementsPager(state: AdminAnnouncementsUiState, onPreviousPage: () -> Unit, onNextPage: () -> Unit) {
    val first = if (state.items.isEmpty()) 0 else state.offset + 1
    val last = state.offset + state.items.size
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onPreviousPage, enabled = state.offset > 0 && !state.isLoading) {
            Text(stringResource(R.string.admin_announcements_page_previous))
        }
        Text(
            text = stringResource(R.string.admin_announcements_page_summary) + ": " +
                "${numberFormatter.format(first)}–${numberFormatter.format(last)} / ${numberFormatter.format(state.total)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        TextButton(onClick = onNextPage, enabled = state.hasMore && !state.isLoading) {
            Text(stringResource(R.string.admin_announcements_page_next))
        }
    }
}

package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.AdminDealerAccessLeadItem
import com.rentador.android.ui.util.rememberCompactScale
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsUiState

/**
 * The leads tab: a search field committed after a typing pause, the page of leads and paging.
 */
@Composable
internal fun AdminDealerAccessLeadsContent(
    state: AdminDealerAccessLeadsUiState,
    onSearchChange: (String) -> Unit,
    onRefresh: () -> Unit,
    onPreviousPage: () -> Unit,
    onNextPage: () -> Unit,
    onWrite: (AdminDealerAccessLeadItem) -> Unit,
    onCopyRegistrationLink: (AdminDealerAccessLeadItem) -> Unit,
) {
    val scale = rememberCompactScale()
    val error = state.error
    val leadSearchQuery = rememberSaveable { mutableStateOf(state.searchQuery) }
    LaunchedEffect(leadSearchQuery.value) { debounceLeadSearch(state, onSearchChange, leadSearchQuery) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp.scaled(scale)),
        verticalArrangement = Arrangement.spacedBy(10.dp.scaled(scale)),
    ) {
        item { with(AdminDealerAccessLeadsSearchField(leadSearchQuery, onSearchChange)) { invoke() } }
        when {
            state.isLoading && state.items.isEmpty() -> item { AdminLoadingRow(stringResource(R.string.admin_loading_leads)) }
            error != null && state.items.isEmpty() -> item {
                AdminEmptyState(
                    icon = Icons.Outlined.ErrorOutline,
                    title = stringResource(R.string.admin_error_leads_title),
                    subtitle = error,
                    onRetry = onRefresh,
                )
            }
            state.items.isEmpty() -> item { AdminDealerAccessLeadsEmptyItem(onRefresh)(this) }
            else -> {
                val leads = state.items
                items(
                    count = leads.size,
                    key = AdminDealerAccessLeadKeyFunction({ (it as AdminDealerAccessLeadItem).id }, leads),
                    contentType = AdminDealerAccessLeadContentTypeFunction({ "lead" }, leads),
                ) { index ->
                    AdminDealerAccessLeadItemContent(leads, onWrite, onCopyRegistrationLink)(this, index)
                }
                item { with(AdminDealerAccessLeadsPagination(state, onPreviousPage, onNextPage)) { invoke() } }
            }
        }
    }
}

/** One lead with its chat and registration-link actions. */
@Composable
internal fun AdminDealerAccessLeadCard(
    lead: AdminDealerAccessLeadItem,
    onWrite: () -> Unit,
    onCopyRegistrationLink: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            AccessLeadDetails(lead)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onWrite,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = AdminGreen, contentColor = Color.White),
                ) { Text(stringResource(R.string.admin_leads_action_write)) }
                OutlinedButton(onClick = onCopyRegistrationLink, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.admin_leads_action_copy_registration_link))
                }
            }
        }
    }
}

/**
 * What a dealer access lead told us: company, contact, place, trading volume and message, with
 * its status, lead id, attribution and time.
 */
@Composable
internal fun ColumnScope.AccessLeadDetails(lead: AdminDealerAccessLeadItem) {
    val secondary = MaterialTheme.colorScheme.onSurfaceVariant
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = lead.companyName,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        AdminTag(label = lead.status, tone = if (lead.status == "new") AdminOrange else AdminBlue)
    }
    Text(listOf(lead.contactPhone, lead.countryCity).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
    Text(
        stringResource(R.string.admin_leads_volume_value) + ": " + lead.monthlyTradingVolume,
        style = MaterialTheme.typography.bodySmall,
        color = secondary,
    )
    lead.message?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
    val attribution = lead.attributionSummary
    Text(
        text = listOfNotNull(attribution.source, attribution.medium, attribution.campaign)
            .filter { it.isNotBlank() }
            .takeIf { it.isNotEmpty() }
            ?.let { stringResource(R.string.admin_leads_attribution_value) + ": " + it.joinToString(" / ") }
            ?: stringResource(R.string.admin_leads_attribution_direct),
        style = MaterialTheme.typography.bodySmall,
        color = secondary,
    )
    Text(
        text = listOfNotNull(
            stringResource(R.string.admin_leads_lead_id_value) + ": " + lead.leadId,
            lead.createdAt?.formatAnalyticsDateTime(),
        ).joinToString(" · "),
        style = MaterialTheme.typography.bodySmall,
        color = secondary,
    )
}

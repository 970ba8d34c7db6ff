/*
 * Renders the dealer admin top bar and a search row whose filter button and summary line open a
 * full-screen dialog for the verification, last-seen activity and reporting filters. The caller
 * owns the current search, status, activity and reporting context, and this code only reads them.
 * The dialog edits draft copies seeded from those values. Apply hands the drafts back through
 * onApply together with the trimmed search text. FilterSelect is the shared dropdown field used
 * for each filter; every option closes its menu through the callback it receives.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.DealerReportingContext
import com.rentador.android.ui.components.FullScreenFilterDialog
import com.rentador.android.ui.components.WorkingFeedSearchField
import com.rentador.android.ui.screens.analytics.reportingFilterLabel

/**
 * Keys stored in DealerReportingContext.filter and shown through reportingFilterLabel; the last
 * three are the ones treated as date-range filters when the dialog shows its range line.
 */
private val reportingFilters = listOf("paid", "trial", "past_due", "lapsed", "manual", "unverified", "non_renewing", "expiring_7d", "expiring_30d", "registered", "first_paid", "active_period")
/**
 * "all" means no filter: it is not counted as active, is left out of the summary, and is the value
 * Reset restores.
 */
private val verificationOptions = listOf("all", "pending", "approved", "rejected")
private val activityOptions = listOf("all", "online", "24h", "inactive_7d")

/**
 * Any key outside the three known ones falls through to the "all" string.
 */
@Composable
private fun verificationLabel(value: String) = stringResource(when (value) {
    "pending" -> R.string.admin_dealers_filter_pending
    "approved" -> R.string.admin_dealers_filter_approved
    "rejected" -> R.string.admin_dealers_filter_rejected
    else -> R.string.admin_dealers_filter_all
})

/**
 * Maps an activity key to its label, with unknown keys shown as the "all" label.
 */
@Composable
private fun activityLabel(value: String) = stringResource(when (value) {
    "online" -> R.string.admin_dealers_last_seen_filter_online
    "24h" -> R.string.admin_dealers_last_seen_filter_24h
    "inactive_7d" -> R.string.admin_dealers_last_seen_filter_7d
    else -> R.string.admin_dealers_last_seen_filter_all
})

/**
 * Surface-coloured app bar that only forwards taps to onBack and onRefresh.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminDealerReportTopBar(onBack: () -> Unit, onRefresh: () -> Unit) {
    TopAppBar(
        title = { AdminDealerReportTitle() },
        navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
        actions = { IconButton(onClick = onRefresh) { RefreshIcon() } },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}

/**
 * Holds no filter values of its own beyond the dialog's drafts; onApply receives them in the order
 * status, activity, reporting context, search.
 */
@Composable
fun AdminDealerFilters(
    search: String,
    onSearchChange: (String) -> Unit,
    onClearSearch: () -> Unit,
    status: String,
    activity: String,
    context: DealerReportingContext?,
    canViewReporting: Boolean,
    onApply: (String, String, DealerReportingContext?, String) -> Unit,
) {
    // Saveable, so an open dialog stays open across recreation; the drafts inside it use plain
    // remember and are then re-seeded from the current values.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Clearing focus hides the keyboard; this is passed to the search field and also runs before
    // the dialog opens.
    val dismissKeyboard = { focusManager.clearFocus() }
    val openDialog = {
        dismissKeyboard()
        showDialog = true
    }
    // Without reporting permission any supplied context is treated as absent, so it is neither
    // counted, summarised nor offered as a draft.
    val activeContext = context.takeIf { canViewReporting }
    // Counts active filters, for example a context, status "pending" and activity "all" give 2.
    val activeCount = listOf(activeContext != null, status != "all", activity != "all").count { it }
    // Joins the labels of active filters with " · ", such as a reporting label followed by the
    // pending label; with no active filter it is empty and the summary line is not drawn.
    val summary = listOfNotNull(
        activeContext?.let { reportingFilterLabel(it.filter) },
        verificationLabel(status).takeIf { status != "all" },
        activityLabel(activity).takeIf { activity != "all" },
    ).joinToString(" · ")
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.fillMaxWidth()) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The weight lets the field fill the row width left beside the 48dp filter button.
            WorkingFeedSearchField(
                search,
                onSearchChange,
                stringResource(R.string.admin_dealers_search_label),
                onClearSearch,
                dismissKeyboard,
                {},
                Modifier.weight(1f),
            )
            IconButton(
                onClick = openDialog,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("dealer-filter-action"),
            ) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Default.FilterList,
                        contentDescription = stringResource(R.string.admin_dealers_filters),
                        tint = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.size(22.dp),
                    )
                    // The count badge sits in the icon's top-end corner and appears only when at
                    // least one filter is active.
                    if (activeCount > 0) {
                        Text(
                            activeCount.toString(),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(2.dp)
                                .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(4.dp))
                                .padding(horizontal = 4.dp),
                        )
                    }
                }
            }
        }
        // The summary doubles as a second way into the dialog; the 48dp minimum height keeps it a
        // full-size touch target.
        if (summary.isNotEmpty()) {
            Text(
                summary,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clickable(onClick = openDialog)
                    .padding(vertical = 8.dp),
            )
        }
        if (showDialog) {
            // Selections stay local to the dialog until they are applied.
            var draftStatus by remember { mutableStateOf(status) }
            // Seeded when the dialog enters composition, so reopening always starts from the
            // values currently applied.
            var draftActivity by remember { mutableStateOf(activity) }
            // Starts from activeContext rather than context, so a user without reporting
            // permission never carries a hidden context into the drafts.
            var draftContext by remember { mutableStateOf(activeContext) }
            // Reset only rewrites the drafts and leaves the dialog open; dismissing drops the
            // drafts because they leave composition with the dialog, so only Apply changes the
            // caller's state. Apply again nulls the context when reporting is not allowed.
            FullScreenFilterDialog(
                title = stringResource(R.string.admin_dealers_filters),
                onDismiss = { showDialog = false },
                resetLabel = stringResource(R.string.admin_dealers_filters_reset),
                onReset = {
                    draftStatus = "all"
                    draftActivity = "all"
                    draftContext = null
                },
                applyLabel = stringResource(R.string.admin_dealers_filters_apply),
                onApply = {
                    showDialog = false
                    onApply(draftStatus, draftActivity, if (canViewReporting) draftContext else null, search.trim())
                },
            ) {
                // The reporting selector is shown only to users who can view reporting; its "all
                // dealers" entry clears the draft context.
                if (canViewReporting) {
                    FilterSelect(
                        stringResource(R.string.admin_dealers_business_filter),
                        draftContext?.let { reportingFilterLabel(it.filter) } ?: stringResource(R.string.business_all_dealers),
                        "dealer-report-filter",
                    ) { dismiss ->
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.business_all_dealers)) },
                            onClick = {
                                draftContext = null
                                dismiss()
                            },
                        )
                        // Choosing a filter copies the applied context and changes only its
                        // filter, keeping its other fields; when no context is applied it builds a
                        // new one with just the filter set.
                        reportingFilters.forEach { filter ->
                            DropdownMenuItem(
                                text = { Text(reportingFilterLabel(filter)) },
                                onClick = {
                                    draftContext = activeContext?.copy(filter = filter) ?: DealerReportingContext(filter = filter, from = "", to = "")
                                    dismiss()
                                },
                            )
                        }
                    }
                }
                // Shows the draft status, not the applied one, so the field reflects choices made
                // before Apply.
                FilterSelect(stringResource(R.string.admin_dealers_verification_filter), verificationLabel(draftStatus), "dealer-verification-filter") { dismiss ->
                    verificationOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(verificationLabel(option)) },
                            onClick = {
                                draftStatus = option
                                dismiss()
                            },
                        )
                    }
                }
                // Same pattern for last-seen activity, bound to draftActivity.
                FilterSelect(stringResource(R.string.admin_dealers_last_seen_title), activityLabel(draftActivity), "dealer-activity-filter") { dismiss ->
                    activityOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(activityLabel(option)) },
                            onClick = {
                                draftActivity = option
                                dismiss()
                            },
                        )
                    }
                }
                // Shown only while a draft context exists, describing the data that context
                // covers.
                draftContext?.let {
                    // Range filters show their from and to values; all other filters show the
                    // context's asOf time.
                    val range = it.filter in listOf("registered", "first_paid", "active_period")
                    // asOf is cut to minutes: "yyyy-MM-ddTHH:mm:ss…" becomes "yyyy-MM-dd HH:mm"
                    // with " UTC" appended; a null asOf gives no line.
                    val rangeText = if (range) stringResource(R.string.business_date_range, it.from, it.to) else it.asOf?.let { value -> stringResource(R.string.business_updated, value.replace('T', ' ').take(16) + " UTC") }
                    rangeText?.let { text -> Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}

/**
 * A labelled, full-width surface showing the current value that opens a dropdown; options is
 * called inside the menu with a closer that each item calls after updating its draft.
 */
@Composable
private fun FilterSelect(label: String, value: String, testTag: String, options: @Composable ColumnScope.(() -> Unit) -> Unit) {
    // Each select keeps its own open state, so opening one does not affect the others.
    var expanded by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        // The Box makes the dropdown anchor to the surface above it.
        Box {
            Surface(
                onClick = { expanded = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .testTag(testTag),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surfaceVariant,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.65f)),
            ) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(value, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(20.dp))
                }
            }
            // The height cap keeps long lists such as the reporting filters inside a scrollable
            // menu.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier.heightIn(max = 360.dp),
                shape = RoundedCornerShape(8.dp),
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
            ) {
                // Passes the closer that collapses this menu, so an item's selection and the
                // menu's closing happen in one tap.
                options { expanded = false }
            }
        }
    }
}

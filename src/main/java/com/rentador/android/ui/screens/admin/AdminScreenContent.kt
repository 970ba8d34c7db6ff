/*
 * Renders the admin panel's top app bar, whose single refresh action reloads whichever tab is
 * currently selected. The class holds the selected-tab state, one view model per tab, and the UI
 * state for each tab whose reload needs parameters. On a click it reads selectedTab and sends the
 * request to that tab's view model. Tabs with parameters pass their current filter, search or
 * paging values back into load, so a refresh keeps what the user is viewing.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel
import com.rentador.android.ui.viewmodels.AdminAnnouncementsUiState
import com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel
import com.rentador.android.ui.viewmodels.AdminBillingPlansUiState
import com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsUiState
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel
import com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel
import com.rentador.android.ui.viewmodels.AdminLogsUiState
import com.rentador.android.ui.viewmodels.AdminLogsViewModel
import com.rentador.android.ui.viewmodels.AdminMismatchesViewModel
import com.rentador.android.ui.viewmodels.AdminReferralViewModel
import com.rentador.android.ui.viewmodels.AdminStatsViewModel
import com.rentador.android.ui.viewmodels.AdminUsersViewModel
import com.rentador.android.ui.viewmodels.DashboardViewModel
import com.rentador.android.ui.viewmodels.DealerRegistrationsUiState
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel
import com.rentador.android.ui.viewmodels.MobileErrorsViewModel

/**
 * Every State and MutableState here is read through .value inside the click lambda, so each
 * refresh uses the values current at the moment of the tap, not those from composition.
 */
internal class AdminScreenContent(
    private val selectedTab: MutableState<AdminTab>,
    private val statsViewModel: AdminStatsViewModel,
    private val usersViewModel: AdminUsersViewModel,
    private val dealerViewModel: DealerRegistrationsViewModel,
    private val dealerState: State<DealerRegistrationsUiState>,
    private val leadsViewModel: AdminDealerAccessLeadsViewModel,
    private val leadsState: State<AdminDealerAccessLeadsUiState>,
    private val announcementsViewModel: AdminAnnouncementsViewModel,
    private val announcementsState: State<AdminAnnouncementsUiState>,
    private val referralViewModel: AdminReferralViewModel,
    private val mismatchesViewModel: AdminMismatchesViewModel,
    private val dealerReportsViewModel: AdminDealerReportsViewModel,
    private val accountDeletionViewModel: AccountDeletionAdminViewModel,
    private val billingPlansViewModel: AdminBillingPlansViewModel,
    private val billingPlansState: State<AdminBillingPlansUiState>,
    private val dashboardViewModel: DashboardViewModel,
    private val logsViewModel: AdminLogsViewModel,
    private val logsState: State<AdminLogsUiState>,
    private val errorsViewModel: MobileErrorsViewModel
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The bar's container colour is taken from the theme's colorScheme.surface, so it follows
        // whatever MaterialTheme surrounds this call.
        TopAppBar(
            title = { Text("Admin Panel") },
            actions = {
                IconButton(onClick = {
                    when (selectedTab.value) {
                        // Tabs with no extra parameters pass only force = true; for example,
                        // tapping refresh on STATS calls statsViewModel.load(force = true) and
                        // nothing else.
                        AdminTab.STATS -> statsViewModel.load(force = true)
                        AdminTab.USERS -> usersViewModel.load(force = true)
                        // Passes the status already held in dealerState, so the refreshed dealer
                        // list keeps the same status filter.
                        AdminTab.DEALERS -> dealerViewModel.load(status = dealerState.value.status, force = true)
                        // Both the search text and the page offset are carried over, so refreshing
                        // at offset 40 with a query reloads that same page for that query.
                        AdminTab.LEADS -> leadsViewModel.load(searchQuery = leadsState.value.searchQuery, offset = leadsState.value.offset, force = true)
                        // Announcements keep both their status filter and their offset across a
                        // refresh.
                        AdminTab.ANNOUNCEMENTS -> announcementsViewModel.load(status = announcementsState.value.status, offset = announcementsState.value.offset, force = true)
                        // This view model's flag is named forceRefresh, not force.
                        AdminTab.REFERRALS -> referralViewModel.load(forceRefresh = true)
                        AdminTab.MISMATCHES -> mismatchesViewModel.load(force = true)
                        AdminTab.DEALER_REPORTS -> dealerReportsViewModel.load(force = true)
                        // Called with no arguments, unlike most branches here.
                        AdminTab.ACCOUNT_DELETIONS -> accountDeletionViewModel.load()
                        // includeInactive is carried over, so inactive plans stay shown or hidden
                        // as they were.
                        AdminTab.BILLING -> billingPlansViewModel.load(includeInactive = billingPlansState.value.includeInactive, force = true)
                        // SYSTEM is served by DashboardViewModel through loadData rather than a
                        // load method.
                        AdminTab.SYSTEM -> dashboardViewModel.loadData()
                        // The currently selected log level is reused for the reload.
                        AdminTab.LOGS -> logsViewModel.load(level = logsState.value.level, force = true)
                        AdminTab.ERRORS -> errorsViewModel.load(force = true)
                    }
                }) {
                    // The content description gives accessibility services a label for this
                    // icon-only button.
                    Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
        )
    }
}

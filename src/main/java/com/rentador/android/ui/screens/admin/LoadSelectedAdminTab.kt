/*
 * Applies a change of admin tab in two steps. First, it cleans up the system tab's QR dialog if
 * some other tab is now selected. Then it starts a load on the one view model behind the selected
 * tab and leaves the others untouched. The system tab loads through DashboardViewModel.loadData,
 * and every other tab calls its own view model's load. The dashboard view model is also the one
 * whose QR polling is stopped, so it serves both steps.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel
import com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel
import com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel
import com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel
import com.rentador.android.ui.viewmodels.AdminLogsViewModel
import com.rentador.android.ui.viewmodels.AdminMismatchesViewModel
import com.rentador.android.ui.viewmodels.AdminReferralViewModel
import com.rentador.android.ui.viewmodels.AdminStatsViewModel
import com.rentador.android.ui.viewmodels.AdminUsersViewModel
import com.rentador.android.ui.viewmodels.DashboardViewModel
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel
import com.rentador.android.ui.viewmodels.MobileErrorsViewModel

internal fun loadSelectedAdminTab(
    dashboardViewModel: DashboardViewModel,
    statsViewModel: AdminStatsViewModel,
    usersViewModel: AdminUsersViewModel,
    dealerViewModel: DealerRegistrationsViewModel,
    leadsViewModel: AdminDealerAccessLeadsViewModel,
    announcementsViewModel: AdminAnnouncementsViewModel,
    referralViewModel: AdminReferralViewModel,
    mismatchesViewModel: AdminMismatchesViewModel,
    dealerReportsViewModel: AdminDealerReportsViewModel,
    accountDeletionViewModel: AccountDeletionAdminViewModel,
    billingPlansViewModel: AdminBillingPlansViewModel,
    logsViewModel: AdminLogsViewModel,
    errorsViewModel: MobileErrorsViewModel,
    selectedTab: MutableState<AdminTab>,
    showSystemQrDialog: MutableState<Boolean>
) {
    // Leaving the system tab closes its QR dialog and stops polling.
    if (selectedTab.value != AdminTab.SYSTEM && showSystemQrDialog.value) {
        // Both conditions must hold. Selecting SYSTEM keeps the dialog, and once the dialog is
        // hidden, later switches between other tabs no longer call stopQrPolling.
        showSystemQrDialog.value = false
        dashboardViewModel.stopQrPolling(false)
    }
    // Every call starts a load again for the selected tab; any reuse of earlier data is left to
    // each view model. A new AdminTab value needs its own branch here to load anything.
    when (selectedTab.value) {
        AdminTab.STATS -> statsViewModel.load()
        AdminTab.USERS -> usersViewModel.load()
        AdminTab.DEALERS -> dealerViewModel.load()
        AdminTab.LEADS -> leadsViewModel.load()
        AdminTab.ANNOUNCEMENTS -> announcementsViewModel.load()
        AdminTab.REFERRALS -> referralViewModel.load()
        AdminTab.MISMATCHES -> mismatchesViewModel.load()
        AdminTab.DEALER_REPORTS -> dealerReportsViewModel.load()
        AdminTab.ACCOUNT_DELETIONS -> accountDeletionViewModel.load()
        AdminTab.BILLING -> billingPlansViewModel.load()
        // The system tab reads its data from the same view model whose QR polling is stopped above
        // once the tab is left.
        AdminTab.SYSTEM -> dashboardViewModel.loadData()
        AdminTab.LOGS -> logsViewModel.load()
        AdminTab.ERRORS -> errorsViewModel.load()
    }
}

/*
 * Renders the admin area as a horizontally scrolling segmented tab row above a single content
 * section picked by the selected tab. The class receives every view model, state holder and
 * platform handle once, so invoke only has to read the current tab and wire that section's user
 * actions to view-model calls. Sections get a snapshot of their state through .value, while each
 * callback reads .value again when it runs, so a click uses the filters current at that moment.
 * Work that needs a coroutine is launched on the shared coroutineScope; licensePreviewUrl and
 * showSystemQrDialog are only written here.
 */
package com.rentador.android.ui.screens.admin

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AccountDeletionAdminViewModel
import com.rentador.android.ui.viewmodels.AdminAnnouncementsUiState
import com.rentador.android.ui.viewmodels.AdminAnnouncementsViewModel
import com.rentador.android.ui.viewmodels.AdminBillingPlansUiState
import com.rentador.android.ui.viewmodels.AdminBillingPlansViewModel
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsUiState
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsViewModel
import com.rentador.android.ui.viewmodels.AdminDealerReportsState
import com.rentador.android.ui.viewmodels.AdminDealerReportsViewModel
import com.rentador.android.ui.viewmodels.AdminLogsUiState
import com.rentador.android.ui.viewmodels.AdminLogsViewModel
import com.rentador.android.ui.viewmodels.AdminMismatchesUiState
import com.rentador.android.ui.viewmodels.AdminMismatchesViewModel
import com.rentador.android.ui.viewmodels.AdminReferralUiState
import com.rentador.android.ui.viewmodels.AdminReferralViewModel
import com.rentador.android.ui.viewmodels.AdminStatsUiState
import com.rentador.android.ui.viewmodels.AdminStatsViewModel
import com.rentador.android.ui.viewmodels.AdminUsersUiState
import com.rentador.android.ui.viewmodels.AdminUsersViewModel
import com.rentador.android.ui.viewmodels.DashboardUiState
import com.rentador.android.ui.viewmodels.DashboardViewModel
import com.rentador.android.ui.viewmodels.DealerRegistrationsUiState
import com.rentador.android.ui.viewmodels.DealerRegistrationsViewModel
import com.rentador.android.ui.viewmodels.MobileErrorsUiState
import com.rentador.android.ui.viewmodels.MobileErrorsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bundles all dependencies for the admin body as private vals. Through the operator invoke, a
 * caller uses an instance like a composable function: body(padding). canConnectWhatsApp and
 * canDisconnectWhatsApp are plain Booleans, not State, so a change to them only takes effect when
 * a new instance is built.
 */
internal class AdminScreenBody(
    private val scale: Float,
    private val statsViewModel: AdminStatsViewModel,
    private val usersViewModel: AdminUsersViewModel,
    private val dealerViewModel: DealerRegistrationsViewModel,
    private val dealerState: State<DealerRegistrationsUiState>,
    private val licensePreviewUrl: MutableState<String>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val leadsViewModel: AdminDealerAccessLeadsViewModel,
    private val leadsState: State<AdminDealerAccessLeadsUiState>,
    private val clipboardManager: ClipboardManager,
    private val announcementsViewModel: AdminAnnouncementsViewModel,
    private val announcementsState: State<AdminAnnouncementsUiState>,
    private val referralViewModel: AdminReferralViewModel,
    private val accountDeletionViewModel: AccountDeletionAdminViewModel,
    private val dealerReportsViewModel: AdminDealerReportsViewModel,
    private val mismatchesViewModel: AdminMismatchesViewModel,
    private val billingPlansViewModel: AdminBillingPlansViewModel,
    private val billingPlansState: State<AdminBillingPlansUiState>,
    private val canConnectWhatsApp: Boolean,
    private val canDisconnectWhatsApp: Boolean,
    private val dashboardViewModel: DashboardViewModel,
    private val showSystemQrDialog: MutableState<Boolean>,
    private val logsViewModel: AdminLogsViewModel,
    private val logsState: State<AdminLogsUiState>,
    private val errorsViewModel: MobileErrorsViewModel,
    private val availableTabs: List<AdminTab>,
    private val selectedTab: MutableState<AdminTab>,
    private val statsState: State<AdminStatsUiState>,
    private val usersState: State<AdminUsersUiState>,
    private val snackbarHostState: SnackbarHostState,
    private val referralState: State<AdminReferralUiState>,
    private val dealerReportsState: State<AdminDealerReportsState>,
    private val mismatchesState: State<AdminMismatchesUiState>,
    private val dashboardState: State<DashboardUiState>,
    private val errorsState: State<MobileErrorsUiState>,
) {
    // Opting in is required because SingleChoiceSegmentedButtonRow is experimental Material3 API.
    // The body reads selectedTab.value during composition, so a write to selectedTab recomposes it
    // and swaps the visible section.
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // innerPadding is applied before fillMaxSize, so the column fills only the area inside the
        // caller's insets.
        Column(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Horizontally scrollable tab selector
            val tabsScroll = rememberScrollState()
            // Padding comes before horizontalScroll in the modifier chain, so the margin stays
            // fixed while the buttons scroll inside it. Both spacings pass through scaled with the
            // same scale factor used elsewhere on the screen.
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier
                    .padding(horizontal = 12.dp.scaled(scale), vertical = 8.dp.scaled(scale))
                    .horizontalScroll(tabsScroll)
            ) {
                // The MutableState itself is passed, not its value, so the tab row can change the
                // selection. availableTabs affects only which buttons are shown; the when below
                // chooses content from selectedTab alone.
                AdminScreenTabs(availableTabs, selectedTab, scale)
            }
            // Only the matching branch is composed. Switching tabs removes the previous section
            // from composition, so anything it remembered in composition is lost, while data held
            // by its view model stays.
            when (selectedTab.value) {
                AdminTab.STATS -> {
                    // The stats section gets only its state and a reload callback that calls load
                    // with true.
                    AdminStatsContent(statsState.value, { statsViewModel.load(true) })
                }
                AdminTab.USERS -> {
                    // The create and update lambdas pass their five values through in the same
                    // order. Update takes the existing user object in place of a username.
                    AdminUsersContent(
                        usersState.value,
                        { usersViewModel.deleteUser(it) },
                        { usersViewModel.load(true) },
                        { username, email, role, isActive, password ->
                            usersViewModel.createUser(username, email, role, isActive, password)
                        },
                        { user, email, role, isActive, password ->
                            usersViewModel.updateUser(user, email, role, isActive, password)
                        }
                    )
                }
                AdminTab.DEALERS -> {
                    // Each of the first three callbacks changes one filter (status, lastSeenFilter
                    // or searchQuery), copies the other two from dealerState.value at click time,
                    // and resets the offset to 0. For example, choosing status S while the search
                    // is "abc" calls load(S, "abc", currentLastSeen, 0, true), so a new filter
                    // always starts from the first page. The later callbacks forward dealer edits
                    // unchanged. The license preview stores the built URL in licensePreviewUrl.
                    // The per-dealer action runs in a launched coroutine with the context and
                    // snackbar host.
                    AdminDealersContent(
                        dealerState.value,
                        { status ->
                            dealerViewModel.load(status, dealerState.value.searchQuery, dealerState.value.lastSeenFilter, 0, true)
                        },
                        { lastSeenFilter ->
                            dealerViewModel.load(dealerState.value.status, dealerState.value.searchQuery, lastSeenFilter, 0, true)
                        },
                        { searchQuery ->
                            dealerViewModel.load(dealerState.value.status, searchQuery, dealerState.value.lastSeenFilter, 0, true)
                        },
                        {
                            // The refresh keeps the current offset as well as all filters, so it
                            // reloads the page the admin is viewing rather than jumping back to
                            // the first one.
                            dealerViewModel.load(dealerState.value.status, dealerState.value.searchQuery, dealerState.value.lastSeenFilter, dealerState.value.offset, true)
                        },
                        { dealerViewModel.loadPreviousPage() },
                        { dealerViewModel.loadNextPage() },
                        { userId, action, note, reason ->
                            dealerViewModel.review(userId, action, note, reason)
                        },
                        { userId, plan, durationDays, reason ->
                            dealerViewModel.updateSubscription(userId, plan, durationDays, reason)
                        },
                        { userId, first, second, third, fourth, fifth, reason ->
                            dealerViewModel.updateProfile(userId, first, second, third, fourth, fifth, reason)
                        },
                        { userId, status, note, reason ->
                            dealerViewModel.updateAccountStatus(userId, status, note, reason)
                        },
                        { userId, mode, newPassword, reason ->
                            dealerViewModel.resetPassword(userId, mode, newPassword, reason)
                        },
                        { userId, reason -> dealerViewModel.revokeSessions(userId, reason) },
                        { userId -> dealerViewModel.loadAuditEvents(userId, true) },
                        { userId -> dealerViewModel.loadWhatsappChannels(userId, true) },
                        { dealerViewModel.loadKnownWhatsappChannels(true) },
                        { userId, channelJid, label, active, reason ->
                            dealerViewModel.upsertWhatsappChannel(userId, channelJid, label, active, reason)
                        },
                        { userId, channelJid, label, active, reason ->
                            dealerViewModel.patchWhatsappChannel(userId, channelJid, label, active, reason)
                        },
                        { userId, channelJid, reason ->
                            dealerViewModel.removeWhatsappChannel(userId, channelJid, reason)
                        },
                        { userId ->
                            licensePreviewUrl.value = dealerViewModel.buildLicensePreviewUrl(userId)
                        },
                        { userId ->
                            coroutineScope.launch { dealerViewModel.runAction(userId, context, snackbarHostState) }
                        }
                    )
                }
                AdminTab.LEADS -> {
                    // A new search calls load with offset 0. The refresh reuses both the current
                    // searchQuery and the current offset.
                    AdminDealerAccessLeadsContent(
                        leadsState.value,
                        { leadsViewModel.load(it, 0, true) },
                        { leadsViewModel.load(leadsState.value.searchQuery, leadsState.value.offset, true) },
                        { leadsViewModel.loadPreviousPage() },
                        { leadsViewModel.loadNextPage() },
                        { lead ->
                            if (!context.openDealerAccessLeadChat(lead)) {
                                // openDealerAccessLeadChat reports success as a Boolean. Only when
                                // it returns false is the fallback message launched on
                                // coroutineScope, so the click handler returns at once.
                                coroutineScope.launch { context.showLeadChatFallback(snackbarHostState) }
                            }
                        },
                        { lead ->
                            clipboardManager.setText(AnnotatedString(buildDealerAccessLeadRegistrationUrl(lead)))
                            // The clipboard is written synchronously before the confirmation is
                            // launched, so the copy has already happened even if the coroutine
                            // never runs.
                            coroutineScope.launch { context.showLeadCopied(snackbarHostState) }
                        }
                    )
                }
                AdminTab.ANNOUNCEMENTS -> {
                    // The refresh reloads with the current status and offset. A status change
                    // calls load(it, 0, true), which returns to the first page. clearStatus and
                    // clearPreview are separate callbacks, so the section decides when to dismiss
                    // messages and audience previews.
                    AdminAnnouncementsContent(
                        announcementsState.value,
                        { announcementsViewModel.load(announcementsState.value.status, announcementsState.value.offset, true) },
                        { announcementsViewModel.refreshCampaign(it) },
                        { announcementsViewModel.load(it, 0, true) },
                        { announcementsViewModel.loadPreviousPage() },
                        { announcementsViewModel.loadNextPage() },
                        { audienceSegments, deliveryMode ->
                            announcementsViewModel.previewAudience(audienceSegments, deliveryMode)
                        },
                        { title, body, link, audienceSegments, deliveryMode ->
                            announcementsViewModel.createDraft(title, body, link, audienceSegments, deliveryMode)
                        },
                        { campaignId, title, body, link, audienceSegments, deliveryMode ->
                            announcementsViewModel.updateDraft(campaignId, title, body, link, audienceSegments, deliveryMode)
                        },
                        { announcementsViewModel.sendCampaign(it) },
                        { announcementsViewModel.cancelCampaign(it) },
                        { announcementsViewModel.clearStatus() },
                        { announcementsViewModel.clearPreview() }
                    )
                }
                AdminTab.REFERRALS -> {
                    // The refresh uses the named forceRefresh argument and leaves the other
                    // parameters at their defaults. A filter change passes the new value with
                    // offset 0. Referrer and statement details each have their own load and clear
                    // callbacks.
                    AdminReferralsContent(
                        referralState.value,
                        { referralViewModel.load(forceRefresh = true) },
                        { referralViewModel.load(it, 0, true) },
                        { referralViewModel.loadPreviousPage() },
                        { referralViewModel.loadNextPage() },
                        { referralViewModel.loadReferrerDetail(it, true) },
                        { referralViewModel.clearDetail() },
                        { dealerId, periodStart, periodEnd, note ->
                            referralViewModel.createStatement(dealerId, periodStart, periodEnd, note)
                        },
                        { statementId -> referralViewModel.loadStatementDetail(statementId, true) },
                        { referralViewModel.clearStatementDetail() },
                        { statementId, action, note ->
                            referralViewModel.updateStatementStatus(statementId, action, note)
                        },
                        { statementId ->
                            coroutineScope.launch {
                                // This runs inside a launched coroutine because it needs the
                                // context and the snackbar host, like the dealer action above.
                                referralViewModel.runReferralAction(statementId, context, snackbarHostState)
                            }
                        },
                        { enabled -> referralViewModel.updateProgramEnabled(enabled) }
                    )
                }
                AdminTab.ACCOUNT_DELETIONS -> {
                    // Unlike the other sections, this one receives the view model itself rather
                    // than a state snapshot and callbacks, so it reads its own state.
                    AccountDeletionAdminContent(accountDeletionViewModel)
                }
                AdminTab.DEALER_REPORTS -> {
                    // The refresh calls load(true). Load-more uses the named loadMore = true
                    // argument, so the two calls go to different parameters.
                    AdminDealerReportsContent(
                        dealerReportsState.value,
                        { reportId -> dealerReportsViewModel.open(reportId) },
                        { dealerReportsViewModel.load(true) },
                        { dealerReportsViewModel.load(loadMore = true) }
                    )
                }
                AdminTab.MISMATCHES -> {
                    // The refresh and paging are separate calls: load(true) versus loadMore().
                    AdminMismatchesContent(
                        mismatchesState.value,
                        { mismatchesViewModel.load(true) },
                        { mismatchesViewModel.loadMore() }
                    )
                }
                AdminTab.BILLING -> {
                    // The refresh keeps the current includeInactive value. The toggle passes the
                    // new value straight to load. savePlan forwards all nine plan fields in order,
                    // and setActive changes only the active flag of the plan with that code.
                    AdminBillingPlansContent(
                        billingPlansState.value,
                        { billingPlansViewModel.load(billingPlansState.value.includeInactive, true) },
                        { includeInactive -> billingPlansViewModel.load(includeInactive, true) },
                        { code, name, first, second, third, fourth, fifth, sixth, active ->
                            billingPlansViewModel.savePlan(code, name, first, second, third, fourth, fifth, sixth, active)
                        },
                        { code, active -> billingPlansViewModel.setActive(code, active) }
                    )
                }
                // The section gets the dashboard state and the two WhatsApp permission flags fixed
                // at construction. Its callbacks map to loadData, connect, disconnect and
                // refreshQrNow.
                AdminTab.SYSTEM -> {
                    AdminSystemContent(
                        dashboardState.value,
                        canConnectWhatsApp,
                        canDisconnectWhatsApp,
                        { dashboardViewModel.loadData() },
                        {
                            // The dialog flag is set before the connect flow starts, both in the
                            // same click handler, so the QR dialog is requested when the flow
                            // begins rather than after it.
                            showSystemQrDialog.value = true
                            dashboardViewModel.connectWhatsAppAndStartQrFlow()
                        },
                        { dashboardViewModel.disconnectWhatsApp() },
                        { dashboardViewModel.refreshQrNow() }
                    )
                }
                AdminTab.LOGS -> {
                    // A level change loads with the new level. The refresh reuses
                    // logsState.value.level, and paging goes through loadMore.
                    AdminLogsContent(
                        logsState.value,
                        { logsViewModel.load(it, true) },
                        { logsViewModel.load(logsState.value.level, true) },
                        { logsViewModel.loadMore() }
                    )
                }
                AdminTab.ERRORS -> {
                    // Same pattern as the mismatches section: load(true) to refresh and loadMore()
                    // for the next page.
                    AdminErrorsContent(
                        errorsState.value,
                        { errorsViewModel.load(true) },
                        { errorsViewModel.loadMore() }
                    )
                }
            }
        }
    }
}

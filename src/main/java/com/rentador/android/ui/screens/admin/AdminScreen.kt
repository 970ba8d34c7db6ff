package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.rentador.android.R
import com.rentador.android.data.model.Permission
import com.rentador.android.data.model.User
import com.rentador.android.data.model.UserRole
import com.rentador.android.ui.screens.DealerProfileNavState
import com.rentador.android.ui.util.rememberCompactScale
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

/**
 * The Admin tab. A moderator gets the moderator workspace; an admin gets the tabbed admin panel,
 * whose tab loads when selected, with one snackbar host for every tab's messages and the dialogs
 * the panel owns (licence preview, temporary password, WhatsApp QR).
 *
 * initialSelection (or requestedTab) opens that tab when it is available; onInitialSelectionConsumed
 * is called once it has been applied.
 */
@Composable
internal fun AdminScreen(
    user: User?,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    initialSelection: AdminTab? = null,
    onInitialSelectionConsumed: () -> Unit = {},
    onOpenDealerProfile: (DealerProfileNavState) -> Unit = {},
    canConnectWhatsApp: Boolean = user?.permissions?.contains(Permission.WHATSAPP_CONNECT) == true,
    canDisconnectWhatsApp: Boolean = user?.permissions?.contains(Permission.WHATSAPP_DISCONNECT) == true,
    requestedTab: AdminTab? = null,
) {
    if (user?.role == UserRole.MODERATOR) {
        ModeratorWorkspace(user, modifier.padding(contentPadding))
        return
    }
    val scale = rememberCompactScale()
    val statsViewModel: AdminStatsViewModel = hiltViewModel()
    val usersViewModel: AdminUsersViewModel = hiltViewModel()
    val dealerViewModel: DealerRegistrationsViewModel = hiltViewModel()
    val leadsViewModel: AdminDealerAccessLeadsViewModel = hiltViewModel()
    val announcementsViewModel: AdminAnnouncementsViewModel = hiltViewModel()
    val referralViewModel: AdminReferralViewModel = hiltViewModel()
    val mismatchesViewModel: AdminMismatchesViewModel = hiltViewModel()
    val dealerReportsViewModel: AdminDealerReportsViewModel = hiltViewModel()
    val accountDeletionViewModel: AccountDeletionAdminViewModel = hiltViewModel()
    val billingPlansViewModel: AdminBillingPlansViewModel = hiltViewModel()
    val dashboardViewModel: DashboardViewModel = hiltViewModel()
    val logsViewModel: AdminLogsViewModel = hiltViewModel()
    val errorsViewModel: MobileErrorsViewModel = hiltViewModel()

    val statsState = statsViewModel.uiState.collectAsStateWithLifecycle()
    val usersState = usersViewModel.uiState.collectAsStateWithLifecycle()
    val dealerState = dealerViewModel.uiState.collectAsStateWithLifecycle()
    val leadsState = leadsViewModel.uiState.collectAsStateWithLifecycle()
    val announcementsState = announcementsViewModel.uiState.collectAsStateWithLifecycle()
    val referralState = referralViewModel.uiState.collectAsStateWithLifecycle()
    val mismatchesState = mismatchesViewModel.uiState.collectAsStateWithLifecycle()
    val dealerReportsState = dealerReportsViewModel.uiState.collectAsStateWithLifecycle()
    val billingPlansState = billingPlansViewModel.uiState.collectAsStateWithLifecycle()
    val dashboardState = dashboardViewModel.uiState.collectAsStateWithLifecycle()
    val logsState = logsViewModel.uiState.collectAsStateWithLifecycle()
    val errorsState = errorsViewModel.uiState.collectAsStateWithLifecycle()

    val availableTabs = remember(user?.role) { if (user?.role == UserRole.ADMIN) AdminTab.entries.toList() else emptyList() }
    val selectedTab = rememberSaveable { mutableStateOf(initialSelection ?: requestedTab ?: AdminTab.STATS) }
    val licensePreviewUrl = remember { mutableStateOf("") }
    val showSystemQrDialog = remember { mutableStateOf(false) }
    val passwordCopiedToastShown = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val clipboardManager = LocalClipboardManager.current

    LaunchedEffect(availableTabs) { EnsureSelectedTabAvailable(availableTabs, selectedTab) }
    LaunchedEffect(initialSelection, requestedTab, availableTabs) {
        selectRequestedTab(initialSelection ?: requestedTab, availableTabs, selectedTab)
        if (initialSelection != null) onInitialSelectionConsumed()
    }
    LaunchedEffect(selectedTab.value) {
        loadSelectedAdminTab(
            dashboardViewModel, statsViewModel, usersViewModel, dealerViewModel, leadsViewModel, announcementsViewModel,
            referralViewModel, mismatchesViewModel, dealerReportsViewModel, accountDeletionViewModel, billingPlansViewModel,
            logsViewModel, errorsViewModel, selectedTab, showSystemQrDialog,
        )
    }
    LaunchedEffect(dashboardViewModel) { collectDashboardEvents(dashboardViewModel, snackbarHostState, context, showSystemQrDialog) }
    LaunchedEffect(selectedTab.value, usersState.value.error) { showUsersError(selectedTab, usersState, snackbarHostState, usersViewModel) }
    LaunchedEffect(selectedTab.value, usersState.value.successMessage) { showUsersSuccess(selectedTab, usersState, snackbarHostState, usersViewModel) }
    LaunchedEffect(selectedTab.value, leadsState.value.error) { leadsErrorEffect(selectedTab, leadsState, snackbarHostState, leadsViewModel) }
    LaunchedEffect(selectedTab.value, leadsState.value.successMessage) {
        leadsSuccessMessageEffect(selectedTab, leadsState, snackbarHostState, leadsViewModel)
    }
    LaunchedEffect(selectedTab.value, dealerState.value.channelError) {
        dealerChannelErrorEffect(selectedTab, dealerState, snackbarHostState, dealerViewModel)
    }
    LaunchedEffect(selectedTab.value, dealerState.value.successMessage) {
        dealerSuccessMessageEffect(selectedTab, dealerState, snackbarHostState, dealerViewModel)
    }
    LaunchedEffect(selectedTab.value, billingPlansState.value.error) {
        billingPlansErrorEffect(selectedTab, billingPlansState, snackbarHostState, billingPlansViewModel)
    }
    LaunchedEffect(selectedTab.value, billingPlansState.value.successMessage) {
        billingPlansSuccessMessageEffect(selectedTab, billingPlansState, snackbarHostState, billingPlansViewModel)
    }
    LaunchedEffect(selectedTab.value, referralState.value.detailError) {
        ShowReferralDetailError(snackbarHostState, referralState.value.detailError, selectedTab, referralViewModel)
    }
    LaunchedEffect(selectedTab.value, referralState.value.statementDetailError) {
        ShowReferralStatementDetailError(snackbarHostState, referralState.value.statementDetailError, selectedTab, referralViewModel)
    }
    LaunchedEffect(selectedTab.value, referralState.value.successMessage) {
        ShowReferralSuccessMessage(snackbarHostState, referralState.value.successMessage, selectedTab, referralViewModel)
    }
    // Errors of the tabs that have no effect of their own are shown while their tab is open.
    val currentError = when (selectedTab.value) {
        AdminTab.STATS -> statsState.value.error
        AdminTab.DEALERS -> dealerState.value.error
        AdminTab.REFERRALS -> referralState.value.error
        AdminTab.MISMATCHES -> mismatchesState.value.error
        AdminTab.SYSTEM -> dashboardState.value.error
        AdminTab.LOGS -> logsState.value.error
        AdminTab.ERRORS -> errorsState.value.error
        else -> null
    }
    LaunchedEffect(currentError) { showCurrentError(currentError, snackbarHostState) }
    // A new temporary password starts without the copied notice.
    LaunchedEffect(dealerState.value.passwordResetDelivery) { HidePasswordCopiedToast(passwordCopiedToastShown) }

    val topBar = remember(selectedTab) {
        AdminScreenContent(
            selectedTab, statsViewModel, usersViewModel, dealerViewModel, dealerState, leadsViewModel, leadsState,
            announcementsViewModel, announcementsState, referralViewModel, mismatchesViewModel, dealerReportsViewModel,
            accountDeletionViewModel, billingPlansViewModel, billingPlansState, dashboardViewModel, logsViewModel, logsState,
            errorsViewModel,
        )
    }
    val body = AdminScreenBody(
        scale = scale,
        statsViewModel = statsViewModel,
        usersViewModel = usersViewModel,
        dealerViewModel = dealerViewModel,
        dealerState = dealerState,
        licensePreviewUrl = licensePreviewUrl,
        coroutineScope = coroutineScope,
        context = context,
        leadsViewModel = leadsViewModel,
        leadsState = leadsState,
        clipboardManager = clipboardManager,
        announcementsViewModel = announcementsViewModel,
        announcementsState = announcementsState,
        referralViewModel = referralViewModel,
        accountDeletionViewModel = accountDeletionViewModel,
        dealerReportsViewModel = dealerReportsViewModel,
        mismatchesViewModel = mismatchesViewModel,
        billingPlansViewModel = billingPlansViewModel,
        billingPlansState = billingPlansState,
        canConnectWhatsApp = canConnectWhatsApp,
        canDisconnectWhatsApp = canDisconnectWhatsApp,
        dashboardViewModel = dashboardViewModel,
        showSystemQrDialog = showSystemQrDialog,
        logsViewModel = logsViewModel,
        logsState = logsState,
        errorsViewModel = errorsViewModel,
        availableTabs = availableTabs,
        selectedTab = selectedTab,
        statsState = statsState,
        usersState = usersState,
        snackbarHostState = snackbarHostState,
        referralState = referralState,
        dealerReportsState = dealerReportsState,
        mismatchesState = mismatchesState,
        dashboardState = dashboardState,
        errorsState = errorsState,
    )
    Scaffold(
        modifier = modifier.padding(contentPadding),
        topBar = { topBar() },
        // The enclosing screen has already applied the system bar insets through contentPadding.
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        snackbarHost = { SnackbarHostContent(snackbarHostState)() },
    ) { innerPadding -> body(innerPadding) }

    if (licensePreviewUrl.value.isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { licensePreviewUrl.value = "" },
            title = { Text(stringResource(R.string.admin_dealers_action_open_preview)) },
            text = {
                AsyncImage(
                    model = licensePreviewUrl.value,
                    contentDescription = stringResource(R.string.admin_dealers_license_label),
                    modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp),
                )
            },
            confirmButton = { TextButton(onClick = { licensePreviewUrl.value = "" }) { Text(stringResource(R.string.admin_dialog_close)) } },
        )
    }

    dealerState.value.passwordResetDelivery?.let { delivery ->
        AlertDialog(
            onDismissRequest = {
                passwordCopiedToastShown.value = false
                dealerViewModel.clearPasswordResetDelivery()
            },
            title = { Text(stringResource(R.string.admin_dealers_temp_password_dialog_title)) },
            text = { AdminScreenDealerDetails(scale, delivery, passwordCopiedToastShown) },
            confirmButton = { AdminScreenPasswordCopiedButton(clipboardManager, delivery, passwordCopiedToastShown, scale) },
            dismissButton = { AdminScreenDismissButton(passwordCopiedToastShown, dealerViewModel) },
        )
    }

    if (showSystemQrDialog.value) {
        AdminSystemQrDialog(
            state = dashboardState.value,
            onRefreshQr = { dashboardViewModel.refreshQrNow() },
            onClose = {
                showSystemQrDialog.value = false
                dashboardViewModel.stopQrPolling(true)
            },
        )
    }
}

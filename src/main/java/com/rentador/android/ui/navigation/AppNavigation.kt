/*
 * Picks between signed-in content and the sign-in flow, and runs the side effects both need.
 * AppNavigation reads auth and settings state from two Hilt ViewModels and resolves a per-account
 * ViewModel store owner. It also runs effects for saving credentials, asking for notification
 * permission and retrying session restore on start, then crossfades AppContent keyed by the
 * effective session identity. Several MutableState holders are created here and shared with
 * AppContent and requestSavedCredential. requestSavedCredential reads and writes them through the
 * small accessor functions so that only one saved-credential lookup runs at a time.
 */
package com.rentador.android.ui.navigation

import android.Manifest
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.credentials.PasswordCredential
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.rentador.android.WatchSourceApplication
import com.rentador.android.credentials.CredentialManagerHelper
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.components.ReleaseUpdateHost
import com.rentador.android.ui.components.ServiceRecoveryEffect
import com.rentador.android.ui.viewmodels.AuthEvent
import com.rentador.android.ui.viewmodels.AuthViewModel
import com.rentador.android.ui.viewmodels.UiSettingsViewModel
import kotlinx.coroutines.flow.StateFlow

/**
 * When notificationLaunchTargets is null, a remembered state that always holds null stands in for
 * it, so no notification target is ever handed on.
 */
@OptIn(ExperimentalAnimationApi::class, ExperimentalPermissionsApi::class)
@Composable
fun AppNavigation(
    notificationLaunchTargets: StateFlow<NotificationLaunchTarget?>? = null,
    onNotificationTargetConsumed: () -> Unit = {}
) {
    val authViewModel: AuthViewModel = hiltViewModel()
    val uiSettingsViewModel: UiSettingsViewModel = hiltViewModel()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsStateWithLifecycle()
    val currentUser by authViewModel.currentUser.collectAsStateWithLifecycle()
    val sessionIdentity by authViewModel.sessionIdentity.collectAsStateWithLifecycle()
    // An identity is used only when the user is authenticated and a profile is loaded. For
    // example, authenticated with currentUser still null gives null, so the content stays on the
    // null target until the profile arrives.
    val effectiveSessionIdentity = sessionIdentity.takeIf { isAuthenticated && currentUser != null }
    // Scoped to the current ViewModelStoreOwner, so the holder and the owners it hands out outlive
    // recomposition.
    val accountViewModelStoreHolder: AccountViewModelStoreHolder = viewModel()
    // Asks the holder for the store owner that matches the effective identity, with the current
    // owner passed as parent.
    val accountViewModelStoreOwner = accountViewModelStoreHolder.ownerFor(
        sessionIdentity = effectiveSessionIdentity,
        parent = LocalViewModelStoreOwner.current as HasDefaultViewModelProviderFactory,
    )
    val appLanguage by uiSettingsViewModel.appLanguage.collectAsStateWithLifecycle()
    val isProfileRefreshing by authViewModel.isProfileRefreshing.collectAsStateWithLifecycle()
    val uiState by authViewModel.uiState.collectAsStateWithLifecycle()
    // Clears the error, then refreshes the profile when signed in or retries the
    // session restore when signed out.
    val onServiceRecovery: () -> Unit = {
        authViewModel.clearError()
        if (isAuthenticated) authViewModel.refreshProfile() else authViewModel.retrySessionRestoreIfNeeded()
    }
    ServiceRecoveryEffect(onServiceRecovery)
    val notificationLaunchTarget by notificationLaunchTargets?.collectAsStateWithLifecycle()
        ?: remember { mutableStateOf<NotificationLaunchTarget?>(null) }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Both safe casts can yield null when the context is not the expected type; the effects and
    // helpers below then skip their work.
    val watchSourceApplication = context.applicationContext as? WatchSourceApplication
    val activity = context as? ComponentActivity
    // Rebuilt only when the activity changes; null disables credential saving and every lookup in
    // requestSavedCredential.
    val credentialManagerHelper = remember(activity) {
        activity?.let { CredentialManagerHelper(it) }
    }
    val authCoroutineScope = rememberCoroutineScope()
    // Plain remember keeps these across recomposition but not across activity recreation.
    val pendingCredential = remember { mutableStateOf<PasswordCredential?>(null) }
    val focusCredentialAttempted = remember { mutableStateOf(false) }
    val credentialLookupInProgress = remember { mutableStateOf(false) }
    val showDealerRegistration = remember { mutableStateOf(false) }
    // rememberSaveable keeps the once-per-sign-in prompt flag across recreation, so a rotation
    // does not prompt again.
    var notificationPermissionPrompted by rememberSaveable { mutableStateOf(false) }
    // POST_NOTIFICATIONS is a runtime permission only from API 33; below that the state is null
    // and no request is made.
    val notificationPermissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        rememberPermissionState(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        null
    }

    // Collection restarts only when the helper instance changes; each SaveCredential event is
    // stored through it, and with no helper the events are not collected here.
    LaunchedEffect(credentialManagerHelper) {
        if (credentialManagerHelper == null) return@LaunchedEffect
        authViewModel.authEvents.collect { event ->
            if (event is AuthEvent.SaveCredential) {
                credentialManagerHelper.savePasswordCredential(event.username, event.password)
            }
        }
    }

    // Keyed on both values, so it reruns when either flips.
    LaunchedEffect(isAuthenticated, showDealerRegistration.value) {
        if (isAuthenticated) {
            // The user signed in — reset all pre-auth session state.
            focusCredentialAttempted.value = false
            pendingCredential.value = null
            showDealerRegistration.value = false
            credentialLookupInProgress.value = false
        } else if (showDealerRegistration.value) {
            // While the registration flow is showing, reset the focus credential attempt.
            focusCredentialAttempted.value = false
        }
    }

    // Clearing the flag on sign-out lets the next sign-in prompt again.
    LaunchedEffect(isAuthenticated) {
        if (!isAuthenticated) {
            notificationPermissionPrompted = false
        }
    }

    // Reruns when auth or the permission status changes. Example: signed in on API 33, not granted
    // and not yet prompted sets the flag and launches the request. The user's answer changes the
    // status and reruns the effect. Granted, or denied with the flag already set, both end in
    // onNotificationPermissionChanged. Every path except the launch notifies the application.
    LaunchedEffect(isAuthenticated, notificationPermissionState?.status) {
        val application = watchSourceApplication ?: return@LaunchedEffect
        if (!isAuthenticated) {
            application.onNotificationPermissionChanged()
            return@LaunchedEffect
        }

        val permissionState = notificationPermissionState
        if (permissionState == null) {
            application.onNotificationPermissionChanged()
            return@LaunchedEffect
        }

        if (permissionState.status is PermissionStatus.Granted) {
            application.onNotificationPermissionChanged()
            return@LaunchedEffect
        }

        if (!notificationPermissionPrompted) {
            notificationPermissionPrompted = true
            permissionState.launchPermissionRequest()
        } else {
            application.onNotificationPermissionChanged()
        }
    }

    // Each ON_START, including a return from the background, retries session restore. The observer
    // is removed on dispose, so a new lifecycleOwner never keeps a stale observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                authViewModel.retrySessionRestoreIfNeeded()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Animate switching between authenticated content and auth flow
    AnimatedContent(
        targetState = effectiveSessionIdentity,
        transitionSpec = {
            fadeIn() togetherWith fadeOut()
        },
        label = "auth_transition"
    ) { targetAccountId ->
        AppContent(
            targetAccountId = targetAccountId,
            isAuthenticated = effectiveSessionIdentity,
            accountViewModelStoreOwner = accountViewModelStoreOwner,
            authViewModel = authViewModel,
            authCoroutineScope = authCoroutineScope,
            credentialManagerHelper = credentialManagerHelper,
            uiSettingsViewModel = uiSettingsViewModel,
            activity = activity,
            onNavigationComplete = onNotificationTargetConsumed,
            currentUser = currentUser,
            isProfileRefreshing = isProfileRefreshing,
            uiState = uiState,
            notificationLaunchTarget = notificationLaunchTarget,
            showDealerRegistration = showDealerRegistration,
            appLanguage = appLanguage,
            pendingCredential = pendingCredential,
            credentialLookupInProgress = credentialLookupInProgress,
            focusCredentialAttempted = focusCredentialAttempted,
        )
    }

    // Render the in-app update host on top of the animated content.
    ReleaseUpdateHost()
}

/**
 * Accessors for the shared MutableState holders; each read or write goes straight to value, so
 * Compose readers recompose on change.
 */
private fun writePendingCredential(
    pendingCredential: MutableState<PasswordCredential?>,
    credential: PasswordCredential?
) {
    pendingCredential.value = credential
}

private fun readPendingCredential(
    pendingCredential: MutableState<PasswordCredential?>
): PasswordCredential? = pendingCredential.value

private fun readFocusCredentialAttempted(
    focusCredentialAttempted: MutableState<Boolean>
): Boolean = focusCredentialAttempted.value

private fun writeFocusCredentialAttempted(
    focusCredentialAttempted: MutableState<Boolean>,
    value: Boolean
) {
    focusCredentialAttempted.value = value
}

private fun readCredentialLookupInProgress(
    credentialLookupInProgress: MutableState<Boolean>
): Boolean = credentialLookupInProgress.value

private fun writeCredentialLookupInProgress(
    credentialLookupInProgress: MutableState<Boolean>,
    value: Boolean
) {
    credentialLookupInProgress.value = value
}

private fun readShowDealerRegistration(
    showDealerRegistration: MutableState<Boolean>
): Boolean = showDealerRegistration.value

private fun writeShowDealerRegistration(
    showDealerRegistration: MutableState<Boolean>,
    value: Boolean
) {
    showDealerRegistration.value = value
}

private fun readNotificationPermissionPrompted(
    notificationPermissionPrompted: MutableState<Boolean>
): Boolean = notificationPermissionPrompted.value

private fun writeNotificationPermissionPrompted(
    notificationPermissionPrompted: MutableState<Boolean>,
    value: Boolean
) {
    notificationPermissionPrompted.value = value
}

/**
 * Runs at most one lookup at a time and, unless forced, only one per focus attempt. Example: first
 * unforced call marks the attempt, sets in-progress, fetches, stores the result (possibly null),
 * then clears in-progress. A second unforced call returns at the attempt check. A forced call
 * skips that check and leaves the attempt flag unchanged.
 */
internal suspend fun requestSavedCredential(
    credentialManagerHelper: CredentialManagerHelper?,
    credentialLookupInProgress: MutableState<Boolean>,
    focusCredentialAttempted: MutableState<Boolean>,
    pendingCredential: MutableState<PasswordCredential?>,
    forceLookup: Boolean = false
) {
    val helper = credentialManagerHelper ?: return
    // A call made while another lookup is running returns without waiting or fetching.
    if (readCredentialLookupInProgress(credentialLookupInProgress)) return

    val shouldForceLookup = forceLookup
    if (!shouldForceLookup && readFocusCredentialAttempted(focusCredentialAttempted)) return

    // The attempt flag is set before the fetch, so an unforced call that fails is not retried on
    // the next focus.
    if (!shouldForceLookup) {
        writeFocusCredentialAttempted(focusCredentialAttempted, true)
    }
    writeCredentialLookupInProgress(credentialLookupInProgress, true)
    // The finally block clears in-progress even if the fetch throws; the exception reaches the
    // caller and pendingCredential keeps its old value.
    try {
        writePendingCredential(
            pendingCredential = pendingCredential,
            credential = helper.getSavedPasswordCredential()
        )
    } finally {
        writeCredentialLookupInProgress(credentialLookupInProgress, false)
    }
}

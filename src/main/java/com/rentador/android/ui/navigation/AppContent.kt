/*
 * Connects one frame of the account-switch animation to the navigation content. Plain values are
 * wrapped with rememberUpdatedState, and the MutableState holders are passed through unchanged.
 * The value built by AppNavigationAnimatedContent is then invoked with this AnimatedContentScope
 * and the target account id.
 */
package com.rentador.android.ui.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.credentials.PasswordCredential
import com.rentador.android.credentials.CredentialManagerHelper
import com.rentador.android.data.model.User
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.ui.viewmodels.AuthViewModel
import com.rentador.android.ui.viewmodels.UiSettingsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * One frame of the animated account switch. isAuthenticated is the signed-in account's identity
 * (null when signed out); targetAccountId is the account this frame animates to.
 */
@Composable
internal fun AnimatedContentScope.AppContent(
    targetAccountId: Long?,
    isAuthenticated: Long?,
    accountViewModelStoreOwner: AccountViewModelStoreOwner?,
    authViewModel: AuthViewModel,
    authCoroutineScope: CoroutineScope,
    credentialManagerHelper: CredentialManagerHelper?,
    uiSettingsViewModel: UiSettingsViewModel,
    activity: ComponentActivity?,
    onNavigationComplete: () -> Unit,
    currentUser: User?,
    isProfileRefreshing: Boolean,
    uiState: AuthUiState,
    notificationLaunchTarget: NotificationLaunchTarget?,
    showDealerRegistration: MutableState<Boolean>,
    appLanguage: String,
    pendingCredential: MutableState<PasswordCredential?>,
    credentialLookupInProgress: MutableState<Boolean>,
    focusCredentialAttempted: MutableState<Boolean>,
) {
    // rememberUpdatedState keeps one State object per value and updates it on each recomposition,
    // so code holding these delegates reads the current user, refresh flag, auth state, launch
    // target and language without being rebuilt. The MutableState parameters are passed directly,
    // so writes made further down reach the caller's state. isAuthenticated is passed on as
    // accountIdentity, and onNavigationComplete becomes onConsumeNotificationTarget.
    AppNavigationAnimatedContent(
        accountOwner = accountViewModelStoreOwner,
        accountIdentity = isAuthenticated,
        authViewModel = authViewModel,
        currentUserDelegate = rememberUpdatedState(currentUser),
        isProfileRefreshingDelegate = rememberUpdatedState(isProfileRefreshing),
        onConsumeNotificationTarget = onNavigationComplete,
        uiStateDelegate = rememberUpdatedState(uiState),
        launchTargetDelegate = rememberUpdatedState(notificationLaunchTarget),
        credentialLookupInProgressDelegate = credentialLookupInProgress,
        credentialHelper = credentialManagerHelper,
        showDealerRegistrationDelegate = showDealerRegistration,
        focusCredentialAttemptedDelegate = focusCredentialAttempted,
        coroutineScope = authCoroutineScope,
        appLanguageDelegate = rememberUpdatedState(appLanguage),
        uiSettingsViewModel = uiSettingsViewModel,
        activity = activity,
        pendingCredentialDelegate = pendingCredential,
    ).invoke(this, targetAccountId)
}

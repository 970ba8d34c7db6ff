/*
 * Picks what to draw for each animated account target: the selected account's content through its
 * owner, the dealer registration form, or the login screen. State arrives through State and
 * MutableState holders that are read during composition, so changes to them recompose this
 * content. Callbacks either write back into those holders, such as the registration flag and the
 * pending credential, or forward to AuthViewModel and UiSettingsViewModel. A saved-credential
 * lookup runs in the given coroutine scope and reaches LoginScreen through
 * pendingCredentialDelegate as a prefilled username and password.
 */
package com.rentador.android.ui.navigation

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.credentials.PasswordCredential
import com.rentador.android.credentials.CredentialManagerHelper
import com.rentador.android.data.model.User
import com.rentador.android.ui.NotificationLaunchTarget
import com.rentador.android.ui.screens.auth.DealerRegistrationScreen
import com.rentador.android.ui.screens.auth.LoginScreen
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.ui.viewmodels.AuthViewModel
import com.rentador.android.ui.viewmodels.UiSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content for the animated account switch: the selected account's content, or the
 * login / dealer registration screens when no account is selected.
 */
internal class AppNavigationAnimatedContent(
    private val accountOwner: AccountViewModelStoreOwner?,
    private val accountIdentity: Long?,
    private val authViewModel: AuthViewModel,
    private val currentUserDelegate: State<User?>,
    private val isProfileRefreshingDelegate: State<Boolean>,
    private val onConsumeNotificationTarget: () -> Unit,
    private val uiStateDelegate: State<AuthUiState>,
    private val launchTargetDelegate: State<NotificationLaunchTarget?>,
    private val credentialLookupInProgressDelegate: MutableState<Boolean>,
    private val credentialHelper: CredentialManagerHelper?,
    private val showDealerRegistrationDelegate: MutableState<Boolean>,
    private val focusCredentialAttemptedDelegate: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val appLanguageDelegate: State<String>,
    private val uiSettingsViewModel: UiSettingsViewModel,
    private val activity: ComponentActivity?,
    private val pendingCredentialDelegate: MutableState<PasswordCredential?>
) {
    @Composable
    operator fun invoke(
        AnimatedContent: AnimatedContentScope,
        targetAccountId: Long?
    ) {
        // A non-null id means an account is selected, and null shows the auth screens. For
        // example, targetAccountId 5 with accountIdentity 7 composes nothing for that target.
        if (targetAccountId != null) {
            val owner = accountOwner
            // Only the account the owner was created for gets its content.
            if (targetAccountId == accountIdentity && owner != null) {
                // AccountContentLambda is rebuilt on each composition of this block and invoked at
                // once, so it always sees the current holders.
                AccountContent(owner, targetAccountId) {
                    AccountContentLambda(
                        authViewModel = authViewModel,
                        onConsumeNotificationTarget = onConsumeNotificationTarget,
                        currentUserDelegate = currentUserDelegate,
                        isProfileRefreshingDelegate = isProfileRefreshingDelegate,
                        uiStateDelegate = uiStateDelegate,
                        launchTargetDelegate = launchTargetDelegate
                    ).invoke()
                }
            }
        } else {
            // The registration flag wins over the login screen. onShowDealerRegistration below
            // sets it, and onDismiss clears it.
            if (showDealerRegistrationDelegate.value) {
                // onDismiss closes the form and clears the registration status. onDismissStatus
                // only clears the status and leaves the form open.
                DealerRegistrationScreen(
                    state = uiStateDelegate.value,
                    onDismiss = {
                    showDealerRegistrationDelegate.value = false
                    authViewModel.clearDealerRegistrationStatus()
                },
                    onDismissStatus = authViewModel::clearDealerRegistrationStatus,
                    onRegister = authViewModel::registerDealer
                )
            } else {
                val authState = uiStateDelegate.value
                val appLanguage = appLanguageDelegate.value
                // The username and password come from the same pending credential, and both are
                // null when none is pending. They stay prefilled until LoginScreen calls
                // onPrefilledCredentialConsumed, which resets the holder to null.
                val prefilledUsername = pendingCredentialDelegate.value?.id
                val prefilledPassword = pendingCredentialDelegate.value?.password
                // onLogin passes the inverse of forceReauth as the third argument, so forceReauth
                // true sends false. A language change stores the setting and then recreates the
                // activity if there is one; with a null activity only the setting is saved.
                // Opening registration clears the login error and any old registration status
                // before the form shows.
                LoginScreen(
                    state = authState,
                    appLanguage = appLanguage,
                    prefilledUsername = prefilledUsername,
                    prefilledPassword = prefilledPassword,
                    onPrefilledCredentialConsumed = {
                    pendingCredentialDelegate.value = null
                },
                    isCredentialLookupInProgress = credentialLookupInProgressDelegate.value,
                    onRequestSavedCredential = { force ->
                    coroutineScope.launch {
                        // The lookup runs in coroutineScope, not inside this callback; force is
                        // passed on as forceLookup.
                        requestSavedCredential(
                            credentialManagerHelper = credentialHelper,
                            credentialLookupInProgress = credentialLookupInProgressDelegate,
                            focusCredentialAttempted = focusCredentialAttemptedDelegate,
                            pendingCredential = pendingCredentialDelegate,
                            forceLookup = force
                        )
                    }
                },
                    onLogin = { identifier, password, forceReauth -> authViewModel.login(identifier, password, !forceReauth) },
                    onDismissError = authViewModel::clearError,
                    onLanguageChange = { nextLanguage ->
                    uiSettingsViewModel.setAppLanguage(nextLanguage)
                    activity?.recreate()
                },
                    onShowDealerRegistration = {
                    showDealerRegistrationDelegate.value = true
                    authViewModel.clearError()
                    authViewModel.clearDealerRegistrationStatus()
                }
                )
            }
        }
    }
}

package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.ui.components.PrivacyPolicyLink
import com.rentador.android.ui.viewmodels.AuthUiState

/**
 * The MutableState fields can be changed by this class and its children, and each change
 * recomposes whatever reads them. The plain fields, such as uiState, errorMessage, usernameMode
 * and resolvedIdentifier, are fixed for the life of an instance. To show new values for these, the
 * caller has to build a new instance.
 */
internal class LoginScreenContent(
    private val currentYear: Int,
    private val languageMenuExpanded: androidx.compose.runtime.MutableState<Boolean>,
    private val selectedLanguageOption: LoginLanguageOption,
    private val languageOptions: List<LoginLanguageOption>,
    private val normalizedAppLanguage: String,
    private val onChangeLanguage: (String) -> Unit,
    private val focusLookupTriggered: androidx.compose.runtime.MutableState<Boolean>,
    private val credentialLookupInProgress: Boolean,
    private val uiState: AuthUiState,
    private val onRequestSavedCredential: (Boolean) -> Unit,
    private val password: androidx.compose.runtime.MutableState<String>,
    private val credentialsPrefilled: androidx.compose.runtime.MutableState<Boolean>,
    private val errorMessage: String?,
    private val onClearError: () -> Unit,
    private val resolvedIdentifier: String,
    private val focusManager: FocusManager,
    private val onLogin: (String, String, Boolean) -> Unit,
    private val onOpenDealerRegistration: () -> Unit,
    private val usernameMode: Boolean,
    private val selectedCountryDialCode: androidx.compose.runtime.MutableState<String>,
    private val identifierInput: androidx.compose.runtime.MutableState<String>,
    private val passwordVisible: androidx.compose.runtime.MutableState<Boolean>
) {
    /**
     * Because invoke is an operator, the caller can write content() to draw the screen, but it
     * must do so from inside a composable. Each call rebuilds the whole tree from the current
     * fields.
     */
    @Composable
    operator fun invoke() {
        // The order of the modifiers matters here. The IME and navigation-bar insets come before
        // verticalScroll, so they shrink the scroll viewport instead of scrolling away with the
        // content. The padding comes after verticalScroll, so it sits inside the scrolled content.
        // rememberScrollState keeps the scroll position across recompositions.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Arrangement.End pushes the language picker to the right edge of the full-width row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // The Box groups the picker surface with the DropdownMenu, so the menu is placed
                // relative to that surface when it opens.
                Box(contentAlignment = Alignment.TopStart) {
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color.White,
                        border = androidx.compose.foundation.BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outline.copy(alpha = 0.85f)
                        )
                    ) {
                        // This receives the shared expanded holder, so anything it writes there
                        // shows up in the DropdownMenu below.
                        LoginScreenLanguageContent(
                            languageMenuExpanded = languageMenuExpanded,
                            selectedLanguageOption = selectedLanguageOption
                        )
                    }

                    // Visibility comes only from languageMenuExpanded.value. Reading it here
                    // recomposes this block whenever the value changes. A dismiss request, such as
                    // a tap outside or the back button, resets the value to false.
                    DropdownMenu(
                        expanded = languageMenuExpanded.value,
                        onDismissRequest = { languageMenuExpanded.value = false }
                    ) {
                        // The items receive the same expanded holder as the menu, plus
                        // normalizedAppLanguage and onChangeLanguage, so a selection is reported
                        // back through the caller's callback.
                        LoginLanguageMenuItems(
                            languageOptions = languageOptions,
                            normalizedAppLanguage = normalizedAppLanguage,
                            languageMenuExpanded = languageMenuExpanded,
                            onChangeLanguage = onChangeLanguage
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            LoginHeader()

            Spacer(modifier = Modifier.height(20.dp))

            // The form sits on a full-width, square-cornered white surface, unlike the rounded
            // language picker above it.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = androidx.compose.ui.graphics.RectangleShape,
                color = Color.White
            ) {
                // Every field that concerns the form is passed through unchanged. Through the
                // MutableState holders, LoginForm can directly update the password, the
                // identifier, the dial code, the visibility and the lookup flags.
                LoginForm(
                    focusLookupTriggered = focusLookupTriggered,
                    credentialLookupInProgress = credentialLookupInProgress,
                    uiState = uiState,
                    onRequestSavedCredential = onRequestSavedCredential,
                    password = password,
                    credentialsPrefilled = credentialsPrefilled,
                    errorMessage = errorMessage,
                    onClearError = onClearError,
                    resolvedIdentifier = resolvedIdentifier,
                    focusManager = focusManager,
                    onLogin = onLogin,
                    onOpenDealerRegistration = onOpenDealerRegistration,
                    usernameMode = usernameMode,
                    selectedCountryDialCode = selectedCountryDialCode,
                    identifierInput = identifierInput,
                    passwordVisible = passwordVisible
                )
            }

            Spacer(modifier = Modifier.height(18.dp))

            Text(
                text = stringResource(R.string.login_footer_partnership),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )

            // The two partner marks sit side by side with 8dp gaps, separated by a dimmed bullet
            // and centred vertically.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                PartnerMark(
                    logoRes = R.drawable.partner_tsw_logo,
                    name = stringResource(R.string.login_footer_partner_tsw),
                    size = 24.dp
                )
                Text(
                    text = "•",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.labelSmall
                )
                PartnerMark(
                    logoRes = R.drawable.partner_1224_logo,
                    name = stringResource(R.string.login_footer_partner_1224),
                    size = 24.dp
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = stringResource(R.string.login_footer),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )

            Text(
                text = stringResource(R.string.login_footer_copyright, currentYear),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall
            )

            // The privacy link is the last child of the column, so it scrolls together with the
            // rest of the footer.
            PrivacyPolicyLink()
        }
    }
}

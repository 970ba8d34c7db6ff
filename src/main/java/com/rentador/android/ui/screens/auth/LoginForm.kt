/*
 * Renders the sign-in form and turns its inputs into a single onLogin call. The form only reads
 * and writes the caller's holders, and every edit to the identifier, password or dial code also
 * clears the shown error. The local submit lambda is the only path to onLogin; both the sign-in
 * button and the Done key on the password field use it. resolvedIdentifier arrives ready-made from
 * the caller rather than being read from identifierInput here, so the value sent is whatever the
 * caller resolved. The first time the identifier field gains focus, it starts one saved-credential
 * lookup.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.components.AuthPhoneCountryPickerField
import com.rentador.android.ui.viewmodels.AuthUiState

/**
 * The sign-in form: a phone number with its country (or a username), a password, the error banner,
 * the sign-in button and the link to dealer registration. The MutableState holders belong to
 * LoginScreen, so typing writes straight back to it.
 */
@Composable
internal fun LoginForm(
    focusLookupTriggered: MutableState<Boolean>,
    credentialLookupInProgress: Boolean,
    uiState: AuthUiState,
    onRequestSavedCredential: (Boolean) -> Unit,
    password: MutableState<String>,
    credentialsPrefilled: MutableState<Boolean>,
    errorMessage: String?,
    onClearError: () -> Unit,
    resolvedIdentifier: String,
    focusManager: FocusManager,
    onLogin: (String, String, Boolean) -> Unit,
    onOpenDealerRegistration: () -> Unit,
    usernameMode: Boolean,
    selectedCountryDialCode: MutableState<String>,
    identifierInput: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
) {
    // A blank identifier or password is never sent.
    val canSubmit = resolvedIdentifier.isNotBlank() && password.value.isNotBlank() && !uiState.isLoading
    // canSubmit is recomputed on every recomposition, and each edit writes state that triggers
    // one, so submit always sees the current value. The check inside submit matters because the
    // Done key is not disabled along with the button. For example, with an empty password,
    // pressing Done calls submit, which then does nothing.
    val submit = {
        if (canSubmit) {
            // Clearing focus first takes focus off the fields before the login request starts.
            focusManager.clearFocus()
            // Prefilled credentials came from the credential store, so they are not saved again.
            onLogin(resolvedIdentifier, password.value, credentialsPrefilled.value)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = stringResource(R.string.login_username_label),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A username needs no country, so the picker shows only for phone numbers.
                if (!usernameMode) {
                    // The picker has a fixed width of 112 dp. With the row's IntrinsicSize.Min
                    // height, fillMaxHeight makes it as tall as the identifier field. Picking a
                    // dial code clears any shown error, the same as typing does.
                    AuthPhoneCountryPickerField(
                        selectedDialCode = selectedCountryDialCode.value,
                        enabled = !uiState.isLoading,
                        modifier = Modifier
                            .width(112.dp)
                            .fillMaxHeight(),
                        onDialCodeSelected = { dialCode ->
                            selectedCountryDialCode.value = dialCode
                            onClearError()
                        }
                    )
                }
                // Any edit resets credentialsPrefilled, so once the user changes the identifier,
                // onLogin receives false as its third argument.
                OutlinedTextField(
                    value = identifierInput.value,
                    onValueChange = {
                        identifierInput.value = it
                        credentialsPrefilled.value = false
                        onClearError()
                    },
                    // The first focus asks once for a saved credential; the key button asks again.
                    modifier = Modifier
                        .weight(1f)
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused && !focusLookupTriggered.value) {
                                // The flag is set before asking, so later focus gains skip the
                                // automatic lookup. Because the flag is caller state, it also
                                // holds across recompositions. This automatic request passes
                                // false.
                                focusLookupTriggered.value = true
                                onRequestSavedCredential(false)
                            }
                        },
                    enabled = !uiState.isLoading,
                    singleLine = true,
                    placeholder = { UsernamePlaceholderText(usernameMode).Content() },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
                    shape = AuthFieldShape
                )
            }
            // The hint under the row follows usernameMode, just as the placeholder and the picker
            // do.
            Text(
                text = stringResource(
                    if (usernameMode) R.string.login_identifier_hint_username else R.string.login_identifier_hint_phone
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Password edits behave like identifier edits: each one clears the prefilled flag and the
        // error. CredentialRow in the trailing slot receives the same passwordVisible holder, so
        // the masking here follows whatever it writes.
        OutlinedTextField(
            value = password.value,
            onValueChange = {
                password.value = it
                credentialsPrefilled.value = false
                onClearError()
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !uiState.isLoading,
            singleLine = true,
            label = { Text(stringResource(R.string.login_password_label)) },
            placeholder = { Text(stringResource(R.string.login_password_placeholder)) },
            visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                CredentialRow(
                    onRequestSavedCredential = onRequestSavedCredential,
                    credentialLookupInProgress = credentialLookupInProgress,
                    uiState = uiState,
                    passwordVisible = passwordVisible
                ).Content()
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { submit() }),
            shape = AuthFieldShape
        )

        // A blank or whitespace-only message shows no banner, the same as null.
        errorMessage?.takeIf { it.isNotBlank() }?.let { message ->
            ErrorBanner(message = message)
        }

        // canSubmit includes !uiState.isLoading, so the button stays disabled while a login runs.
        // heightIn keeps the button at least 48 dp tall, whatever LoginButtonContent draws.
        Button(
            onClick = submit,
            enabled = canSubmit,
            shape = AuthButtonShape,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
        ) {
            with(LoginButtonContent(uiState)) { Content() }
        }

        // Like the fields, the registration link is disabled during loading, so this link cannot
        // leave the form while a request is in flight.
        TextButton(
            onClick = onOpenDealerRegistration,
            enabled = !uiState.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(stringResource(R.string.login_dealer_register_button))
        }
    }
}

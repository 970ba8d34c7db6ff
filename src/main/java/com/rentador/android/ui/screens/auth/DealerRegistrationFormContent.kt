/*
 * Renders the dealer sign-up form for phone number with dial code, password, email, company name
 * and license file, and checks it locally when the submit button is pressed. The composable keeps
 * no field values of its own: each value comes in as a parameter and each edit goes out through a
 * callback. attemptedSubmit and localFieldErrors are MutableState objects owned by the caller and
 * written here. An edit clears that field's local error and calls onClearStatus; on submit, the
 * values are trimmed and checked, the new error set replaces the old one, and onSubmit is called
 * only when every check passes. While uiState.dealerRegistrationLoading is true, the dial-code
 * picker and both buttons are disabled.
 */
package com.rentador.android.ui.screens.auth

import android.content.Context
import android.net.Uri
import android.util.Patterns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.network.DealerLicenseFileRequest
import com.rentador.android.data.network.DealerRegistrationRequest
import com.rentador.android.ui.components.AuthPhoneCountryPickerField
import com.rentador.android.ui.components.PrivacyPolicyLink
import com.rentador.android.ui.theme.espresso
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.util.PasswordValidator

/**
 * The messages shown under the fields come from the phoneError, emailError, companyNameError,
 * licenseFileError and passwordErrors parameters, not from localFieldErrors, so the caller decides
 * how local and server errors are combined. passwordValidation is read only in the submit handler.
 */
@Composable
internal fun DealerRegistrationFormContent(
    uiState: AuthUiState,
    context: Context,
    email: String,
    onEmailChange: (String) -> Unit,
    emailError: String?,
    password: String,
    onPasswordChange: (String) -> Unit,
    passwordVisible: Boolean,
    onPasswordVisibleChange: (Boolean) -> Unit,
    passwordErrors: List<String>,
    passwordValidation: PasswordValidator.Result,
    phoneNumber: String,
    onPhoneNumberChange: (String) -> Unit,
    phoneError: String?,
    selectedCountryDialCode: String,
    onSelectedCountryDialCodeChange: (String) -> Unit,
    companyName: String,
    onCompanyNameChange: (String) -> Unit,
    companyNameError: String?,
    selectedLicenseFile: SelectedLicenseFile?,
    licenseFileError: String?,
    pickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri>,
    attemptedSubmit: MutableState<Boolean>,
    localFieldErrors: MutableState<DealerRegistrationLocalFieldErrors>,
    onBackToLogin: () -> Unit,
    onClearStatus: () -> Unit,
    onSubmit: (DealerRegistrationRequest) -> Unit,
) {
    // The outer column puts 12 dp between sections, while the phone group inside uses a tighter 6
    // dp so its label, row, hint and error read as one block.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = stringResource(id = R.string.dealer_registration_phone_label),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            // IntrinsicSize.Min height, together with fillMaxHeight on the picker, makes the 112
            // dp dial-code picker take the same height as the phone text field beside it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Picking a new dial code also clears the phone error, because the number that
                // gets checked and sent is built from both the dial code and the typed digits.
                AuthPhoneCountryPickerField(
                    selectedDialCode = selectedCountryDialCode,
                    enabled = !uiState.dealerRegistrationLoading,
                    modifier = Modifier
                        .width(112.dp)
                        .fillMaxHeight(),
                    onDialCodeSelected = { nextDialCode ->
                        onSelectedCountryDialCodeChange(nextDialCode)
                        localFieldErrors.value = localFieldErrors.value.copy(phoneNumber = null)
                        onClearStatus()
                    },
                )
                // This field has no enabled flag, so it stays editable during loading. Only the
                // picker and the buttons are locked.
                OutlinedTextField(
                    value = phoneNumber,
                    onValueChange = {
                        onPhoneNumberChange(it)
                        localFieldErrors.value = localFieldErrors.value.copy(phoneNumber = null)
                        onClearStatus()
                    },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    placeholder = { Text(stringResource(id = R.string.auth_phone_placeholder)) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Phone,
                        imeAction = ImeAction.Next,
                    ),
                    isError = phoneError != null,
                    shape = DealerAuthFieldShape,
                )
            }
            // The hint is always shown, and any phone error is added below it rather than
            // replacing it.
            Text(
                text = stringResource(id = R.string.dealer_registration_phone_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            phoneError?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }

        // Unlike the other fields, a password edit does not reset localFieldErrors. Password
        // messages come only from the caller's passwordErrors list.
        OutlinedTextField(
            value = password,
            onValueChange = {
                onPasswordChange(it)
                onClearStatus()
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text(stringResource(id = R.string.dealer_registration_password_placeholder)) },
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Next,
            ),
            trailingIcon = {
                passwordVisibilityToggle(
                    visible = passwordVisible,
                    onVisibleChange = onPasswordVisibleChange,
                )
            },
            isError = passwordErrors.isNotEmpty(),
        )
        Text(
            text = stringResource(id = R.string.dealer_registration_password_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // Each entry in passwordErrors becomes its own bullet line in the error colour. An empty
        // list leaves the block out entirely.
        if (passwordErrors.isNotEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                passwordErrors.forEach { error ->
                    Text("• $error", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        // When emailError is null, supportingText gets a null lambda rather than an empty Text, so
        // no supporting line is drawn under the field.
        OutlinedTextField(
            value = email,
            onValueChange = {
                onEmailChange(it)
                localFieldErrors.value = localFieldErrors.value.copy(email = null)
                onClearStatus()
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text(stringResource(id = R.string.auth_login_email_placeholder)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            isError = emailError != null,
            supportingText = emailError?.let { { Text(it) } },
        )

        // Only the IME action is set, so the company name uses the default text keyboard.
        OutlinedTextField(
            value = companyName,
            onValueChange = {
                onCompanyNameChange(it)
                localFieldErrors.value = localFieldErrors.value.copy(companyName = null)
                onClearStatus()
            },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text(stringResource(id = R.string.dealer_registration_company_placeholder)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            isError = companyNameError != null,
            supportingText = companyNameError?.let { { Text(it) } },
        )

        // The launcher receives three accepted MIME types: PDF, JPEG and PNG. The chosen Uri goes
        // to whoever created pickerLauncher; this form only sees the outcome through
        // selectedLicenseFile and licenseFileError, which also turns the border red.
        Button(
            onClick = { pickerLauncher.launch(arrayOf("application/pdf", "image/jpeg", "image/png")) },
            modifier = Modifier.fillMaxWidth(),
            shape = DealerAuthButtonShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface,
            ),
            border = BorderStroke(
                1.dp,
                if (licenseFileError != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline,
            ),
        ) {
            selectedLicenseFileLabel(selectedLicenseFile)
        }
        licenseFileError?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        // A server-side registration error from uiState is shown above the submit button, separate
        // from the per-field messages.
        uiState.dealerRegistrationError?.let {
            ErrorBanner(message = it)
        }

        // attemptedSubmit is set first and stays true even when validation fails. The parameters
        // are copied into locals so that the values checked are exactly the values sent.
        Button(
            onClick = {
                attemptedSubmit.value = true
                val trimmedEmail = email.trim()
                val phone = buildDealerRegistrationPhone(
                    raw = phoneNumber,
                    dialCode = selectedCountryDialCode,
                )
                val trimmedCompanyName = companyName.trim()
                val selectedFile = selectedLicenseFile
                // Validate every field locally; the request is sent only when all checks pass.
                val nextLocalErrors = DealerRegistrationLocalFieldErrors(
                    phoneNumber = when {
                        // Blank is tested before format, so an empty number gets the "required"
                        // message, not the format one.
                        phone.isBlank() -> context.getString(R.string.dealer_registration_phone_required_error)
                        // The number built from the raw input and the dial code must match
                        // E164_PHONE_PATTERN; otherwise the format message is used.
                        !E164_PHONE_PATTERN.matches(phone) -> context.getString(R.string.dealer_registration_phone_format_error)
                        else -> null
                    },
                    email = when {
                        trimmedEmail.isBlank() -> context.getString(R.string.dealer_registration_email_required_error)
                        !Patterns.EMAIL_ADDRESS.matcher(trimmedEmail).matches() -> context.getString(R.string.dealer_registration_email_invalid_error)
                        else -> null
                    },
                    companyName = when {
                        trimmedCompanyName.isBlank() -> context.getString(R.string.dealer_registration_company_required_error)
                        // Length is counted after trimming. For example, " A " becomes "A" with
                        // length 1 and gets the invalid message, while "AB" passes.
                        trimmedCompanyName.length < 2 -> context.getString(R.string.dealer_registration_company_invalid_error)
                        else -> null
                    },
                    licenseFile = if (selectedFile == null) {
                        // A missing license file is recorded as an error like the other fields, so
                        // it appears together with them after one submit.
                        context.getString(R.string.dealer_registration_file_required_error)
                    } else {
                        null
                    },
                )
                localFieldErrors.value = nextLocalErrors
                onClearStatus()
                if (nextLocalErrors.isEmpty && passwordValidation.isValid && selectedFile != null) {
                    // The explicit selectedFile != null in the condition lets Kotlin smart-cast
                    // selectedFile for the file fields below. The password is sent as typed, while
                    // the email and company name are sent trimmed.
                    onSubmit(
                        DealerRegistrationRequest(
                            email = trimmedEmail,
                            password = password,
                            phoneNumber = phone,
                            companyName = trimmedCompanyName,
                            licenseFile = DealerLicenseFileRequest(
                                fileName = selectedFile.fileName,
                                mimeType = selectedFile.mimeType,
                                dataBase64 = selectedFile.dataBase64,
                            ),
                        ),
                    )
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp),
            enabled = !uiState.dealerRegistrationLoading,
            shape = DealerAuthButtonShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = espresso,
                contentColor = Color.White,
                disabledContainerColor = espresso.copy(alpha = 0.35f),
                disabledContentColor = Color.White.copy(alpha = 0.7f),
            ),
            border = BorderStroke(1.dp, espresso),
        ) {
            // The button label is chosen from uiState, so it can change while a registration
            // request is loading.
            submitButtonLabel(uiState = uiState)
        }

        // Returning to login is blocked while a registration is loading, just like submitting.
        TextButton(
            onClick = onBackToLogin,
            enabled = !uiState.dealerRegistrationLoading,
        ) {
            Text(stringResource(id = R.string.dealer_registration_back_to_login))
        }

        // The privacy policy link comes last, below every control, and is shown whatever the form
        // state is.
        PrivacyPolicyLink()
    }
}

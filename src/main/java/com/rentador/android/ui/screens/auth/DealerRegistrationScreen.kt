/*
 * Renders the dealer sign-up form, checks its phone, password, company, license file and email
 * input on the device, and passes a finished DealerRegistrationRequest to the caller through
 * onRegister. Typed text lives in saveable state, while the picked license file and the per-field
 * local errors live in plain remembered state. Each field shows its local message in preference to
 * the server's messages from AuthUiState. A picked document goes through the OpenDocument launcher
 * into readLicenseFile, which checks its type and size and Base64-encodes the bytes. Phone input
 * is turned into a plus-prefixed number with buildDealerRegistrationPhone and the selected dial
 * code before it is checked or sent, and most user actions call onDismissStatus to clear the
 * current status.
 */
package com.rentador.android.ui.screens.auth

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Error
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.data.model.DealerRegistrationFieldErrors
import com.rentador.android.data.network.DealerLicenseFileRequest
import com.rentador.android.data.network.DealerRegistrationRequest
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.util.PasswordValidator
import kotlin.io.use

/**
 * Upper bound for a license file: 5 × 1024 × 1024 = 5,242,880 bytes. readLicenseFile rejects
 * anything larger, so a file of exactly 5,242,880 bytes passes and one of 5,242,881 bytes does
 * not.
 */
private const val MAX_LICENSE_SIZE_BYTES = 5 * 1024 * 1024
/**
 * MIME types that readLicenseFile accepts, compared after lowercasing the resolver's type. The
 * picker launch passes the same three types as a literal array, so the two lists must change
 * together.
 */
private val ALLOWED_LICENSE_MIME_TYPES = setOf(
    "application/pdf",
    "image/jpeg",
    "image/png"
)
/**
 * Accepts a plus sign, a first digit from 1 to 9, then 9 to 14 more digits, so 10 to 15 digits in
 * all. For example +971501234567 (12 digits) matches, while +0501234567 and +97150 do not. It is
 * internal, so code elsewhere in the module shares the same check.
 */
internal val E164_PHONE_PATTERN = Regex("^\\+[1-9]\\d{9,14}$")

/**
 * Combines local and server messages with the local ones first. Each message is trimmed, blank
 * ones are dropped and repeats are removed, keeping the first occurrence. So ["Too short"] plus ["
 * Too short ", ""] yields just ["Too short"].
 */
private fun mergeErrorMessages(primary: List<String>, fallback: List<String>): List<String> {
    return (primary + fallback)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
}

/**
 * Picks the single message a field shows: a non-blank local message wins outright, otherwise the
 * first non-blank server message, otherwise null. A server error therefore appears only once that
 * field's local check has passed or been cleared.
 */
private fun resolveFieldError(localError: String?, remoteErrors: List<String>): String? {
    localError?.takeIf { it.isNotBlank() }?.let { return it }
    return remoteErrors.firstOrNull { it.isNotBlank() }
}

/**
 * Trims the ends and removes parentheses, hyphens and inner whitespace, keeping digits, a leading
 * plus and any other characters, so "(050) 123-4567" becomes "0501234567".
 */
private fun normalizePhoneInput(raw: String): String {
    return raw.trim().replace(Regex("[()\\-\\s]"), "")
}

/**
 * Input that already starts with a plus is returned as normalized, and the dial code is ignored.
 * Otherwise only digits are kept, leading zeros are dropped and the dial code is prefixed, so "050
 * 123-4567" with dial code 971 gives +971501234567. Blank or digit-free input yields an empty
 * string, which then fails E164_PHONE_PATTERN.
 */
internal fun buildDealerRegistrationPhone(raw: String, dialCode: String): String {
    val normalized = normalizePhoneInput(raw)
    if (normalized.isBlank()) return ""
    if (normalized.startsWith("+")) return normalized

    val digits = normalized.filter(Char::isDigit)
    if (digits.isBlank()) return ""

    // Drops the leading zeros, but input made only of zeros keeps them, so "000" becomes +971000
    // rather than a bare +971.
    val localDigits = digits.replaceFirst(Regex("^0+"), "").ifBlank { digits }
    return "+$dialCode$localDigits"
}

/**
 * Holds all form state and two layers of checks: live per-field checks in each onValueChange, and
 * a full check in submitRegistration that fills every field's error at once. onRegister is called
 * only after that full check passes. While state.dealerRegistrationLoading is true, the inputs and
 * the submit button are disabled.
 */
@Composable
fun DealerRegistrationScreen(
    state: AuthUiState,
    onDismiss: () -> Unit,
    onDismissStatus: () -> Unit,
    onRegister: (DealerRegistrationRequest) -> Unit
) {
    val context = LocalContext.current
    val snackbarHostState = androidx.compose.runtime.remember { SnackbarHostState() }
    // Typed values and the dial code use rememberSaveable, so they survive activity recreation.
    // The picked file and the local errors below use plain remember and are lost when the activity
    // is recreated.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var phoneNumber by rememberSaveable { mutableStateOf("") }
    // Defaults to dial code 971. Changing it through the selector resets the password and all
    // local errors.
    var selectedCountryDialCode by rememberSaveable { mutableStateOf("971") }
    var companyName by rememberSaveable { mutableStateOf("") }
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    // Stays false until the first submit. Until then, local password-rule errors are hidden while
    // the password is empty. It is reset to false when the dial code changes.
    var attemptedSubmit by rememberSaveable { mutableStateOf(false) }
    // Not saveable, so after recreation the user must pick the file again before the form can be
    // submitted.
    var selectedLicenseFile by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<SelectedLicenseFile?>(null) }
    // Local check messages. Each field handler replaces only its own entry with copy, while
    // submitRegistration and a dial-code change replace the whole object.
    var localFieldErrors by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(DealerRegistrationLocalFieldErrors()) }

    val licensePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri == null) {
            // A null uri means the picker was cancelled, so nothing changes and the status is not
            // cleared.
            return@rememberLauncherForActivityResult
        }

        // On a failed read, or a provider that throws, the previously selected file stays in
        // place, but the license error is shown beside it.
        val file = runCatching { readLicenseFile(context, uri) }.getOrNull()
        if (file == null) {
            localFieldErrors = localFieldErrors.copy(
                licenseFile = context.getString(R.string.dealer_registration_file_error)
            )
            onDismissStatus()
        } else {
            // A successful read replaces any earlier file and clears the license error.
            selectedLicenseFile = file
            localFieldErrors = localFieldErrors.copy(licenseFile = null)
            onDismissStatus()
        }
    }

    // An absent server error object becomes a default instance, so the lookups below always have
    // one to read.
    val dealerRegistrationFieldErrors = state.dealerRegistrationFieldErrors ?: DealerRegistrationFieldErrors()
    // Recomputed only when the password, phone, dial code or email changes. The built phone and
    // the trimmed email are passed to PasswordValidator as disallowedIndicators, so editing either
    // one can change the password result without touching the password.
    val passwordRuleResult = remember(password, phoneNumber, selectedCountryDialCode, email) {
        PasswordValidator.validate(
            password = password,
            disallowedIndicators = listOf(
                normalizePhoneInput(buildDealerRegistrationPhone(phoneNumber, selectedCountryDialCode)),
                email.trim()
            )
        )
    }
    // Local rule errors are held back while the password is empty and no submit has been tried, so
    // a fresh form shows none. Server password messages are always included. Only the first merged
    // entry is shown under the field.
    val passwordErrors = remember(passwordRuleResult, password, dealerRegistrationFieldErrors, attemptedSubmit) {
        mergeErrorMessages(
            primary = if (password.isBlank() && !attemptedSubmit) {
                emptyList()
            } else {
                passwordRuleResult.errors
            },
            fallback = dealerRegistrationFieldErrors.password
        )
    }
    // Each of these four fields shows its local message if present, otherwise the first server
    // message.
    val phoneError = resolveFieldError(localFieldErrors.phoneNumber, dealerRegistrationFieldErrors.phoneNumber)
    val emailError = resolveFieldError(localFieldErrors.email, dealerRegistrationFieldErrors.email)
    val companyError = resolveFieldError(localFieldErrors.companyName, dealerRegistrationFieldErrors.companyName)
    val licenseError = resolveFieldError(localFieldErrors.licenseFile, dealerRegistrationFieldErrors.licenseFile)
    val dealerRegistrationSuccess = state.dealerRegistrationSuccess

    // Keyed on the success message, so the effect restarts only when a new message arrives.
    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
    // status cleared. A null message ends the effect at once.
    LaunchedEffect(dealerRegistrationSuccess) {
        val message = state.dealerRegistrationSuccess ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        onDismissStatus()
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color.White) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Scrolls the whole form and pads it for the keyboard and navigation bar, so the lower
            // fields and the button stay reachable while typing.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(8.dp))

                DealerRegistrationHeader()

                Spacer(modifier = Modifier.height(16.dp))

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RectangleShape,
                    color = Color.White,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp
                ) {
                    // Gates only the keyboard Done action on the email field; the button does not
                    // read it. Here the phone only has to be non-blank, and the full phone check
                    // happens in submitRegistration. For example, an otherwise valid form with
                    // company "A" leaves Done inert, while the button shows the company error.
                    val canSubmitRegistration = selectedLicenseFile != null &&
                        phoneNumber.isNotBlank() &&
                        companyName.trim().length >= 2 &&
                        email.trim().contains("@") &&
                        passwordRuleResult.isValid &&
                        !state.dealerRegistrationLoading

                    // Labelled submit so the early return leaves only this lambda. It marks a
                    // submit attempt, re-checks every field at once and replaces all local errors,
                    // so fields that were never edited get their required messages too.
                    val submitRegistration: () -> Unit = submit@{
                        attemptedSubmit = true
                        // The same value is checked against E164_PHONE_PATTERN and sent as
                        // phoneNumber, so what passes the check is exactly what is submitted.
                        val phoneValue = normalizePhoneInput(buildDealerRegistrationPhone(phoneNumber, selectedCountryDialCode))
                        val trimmedCompany = companyName.trim()
                        val trimmedEmail = email.trim()
                        val validationErrors = DealerRegistrationLocalFieldErrors(
                            phoneNumber = when {
                                phoneNumber.isBlank() -> context.getString(R.string.registration_phone_error)
                                !E164_PHONE_PATTERN.matches(phoneValue) -> context.getString(R.string.registration_phone_invalid)
                                else -> null
                            },
                            companyName = if (trimmedCompany.length < 2) {
                                context.getString(R.string.dealer_registration_company_required)
                            } else {
                                null
                            },
                            email = when {
                                trimmedEmail.isBlank() -> context.getString(R.string.registration_email_required)
                                !trimmedEmail.contains("@") -> context.getString(R.string.registration_email_invalid)
                                else -> null
                            },
                            licenseFile = if (selectedLicenseFile == null) {
                                context.getString(R.string.dealer_registration_license_required)
                            } else {
                                null
                            }
                        )
                        localFieldErrors = validationErrors

                        // Any local error, a missing file or an invalid password stops submission.
                        // The password has no local entry, so passwordRuleResult is checked
                        // directly, and its messages show through passwordErrors now that
                        // attemptedSubmit is true.
                        if (
                            !validationErrors.phoneNumber.isNullOrBlank() ||
                            !validationErrors.companyName.isNullOrBlank() ||
                            !validationErrors.email.isNullOrBlank() ||
                            !validationErrors.licenseFile.isNullOrBlank() ||
                            selectedLicenseFile == null ||
                            !passwordRuleResult.isValid
                        ) {
                            onDismissStatus()
                            return@submit
                        }

                        // The file is non-null here after the check above, and let gives a
                        // non-null local value of the delegated state. The password is sent as
                        // typed, while the company and email are sent trimmed.
                        selectedLicenseFile?.let { selected ->
                            onRegister(
                                DealerRegistrationRequest(
                                    phoneNumber = phoneValue,
                                    password = password,
                                    companyName = trimmedCompany,
                                    email = trimmedEmail,
                                    licenseFile = DealerLicenseFileRequest(
                                        fileName = selected.fileName,
                                        mimeType = selected.mimeType,
                                        dataBase64 = selected.dataBase64
                                    )
                                )
                            )
                        }
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 24.dp)
                            .requiredHeightIn(min = 380.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Phone edits are re-checked on every keystroke with the same rules as
                        // submit, using the current dial code. A dial-code change clears and hides
                        // the password, drops every local error and resets attemptedSubmit. The
                        // phone error then stays hidden until the next edit or submit, even if the
                        // number is still invalid.
                        AreaCodeEntryField(
                            mobileNumber = phoneNumber,
                            selectedDialCode = selectedCountryDialCode,
                            error = phoneError,
                            onMobileNumberChange = {
                                phoneNumber = it
                                localFieldErrors = localFieldErrors.copy(
                                    phoneNumber = when {
                                        it.isBlank() -> context.getString(R.string.registration_phone_error)
                                        !E164_PHONE_PATTERN.matches(
                                            normalizePhoneInput(
                                                buildDealerRegistrationPhone(it, selectedCountryDialCode)
                                            )
                                        ) -> {
                                            context.getString(R.string.registration_phone_invalid)
                                        }
                                        else -> null
                                    }
                                )
                                onDismissStatus()
                            },
                            onSelectedDialCodeChange = { dialCode ->
                                selectedCountryDialCode = dialCode
                                password = ""
                                passwordVisible = false
                                localFieldErrors = DealerRegistrationLocalFieldErrors()
                                attemptedSubmit = false
                                onDismissStatus()
                            },
                            enabled = !state.dealerRegistrationLoading,
                            leadingEdgeToEdge = true,
                            compactSelector = true,
                            hintText = context.getString(R.string.registration_phone_placeholder),
                            openKeyboardOnLaunch = false
                        )

                        // Password edits set no local error, because the shown message comes from
                        // passwordErrors. onNext is empty, so the keyboard's Next action does
                        // nothing here.
                        PasswordValidatedInputField(
                            label = stringResource(R.string.registration_password),
                            value = password,
                            onValueChange = {
                                password = it
                                onDismissStatus()
                            },
                            imeAction = ImeAction.Next,
                            onNext = { },
                            error = passwordErrors.firstOrNull(),
                            passwordVisible = passwordVisible,
                            enabled = !state.dealerRegistrationLoading,
                            onVisibleToggle = { passwordVisible = !passwordVisible },
                            modifier = Modifier
                        )

                        // The company name needs at least 2 characters after trimming, checked on
                        // every edit with the same rule as submit. For example, " A " trims to "A"
                        // and fails.
                        InputField(
                            label = stringResource(R.string.dealer_registration_company_name),
                            value = companyName,
                            onValueChange = {
                                companyName = it
                                localFieldErrors = localFieldErrors.copy(
                                    companyName = if (it.trim().length >= 2) {
                                        null
                                    } else {
                                        context.getString(R.string.dealer_registration_company_required)
                                    }
                                )
                                onDismissStatus()
                            },
                            error = companyError,
                            imeAction = ImeAction.Next,
                            onNext = {},
                            edgeToEdge = true,
                            compactFieldSpacing = true,
                            enabled = !state.dealerRegistrationLoading
                        )

                        // Clears the status before opening the system document picker, filtered to
                        // the three allowed types; the result arrives in licensePickerLauncher.
                        // Removing the file shows the required message at once rather than waiting
                        // for submit.
                        DealerLicenseFilePicker(
                            uploadedFileName = selectedLicenseFile?.fileName,
                            onSelectFile = {
                                onDismissStatus()
                                licensePickerLauncher.launch(arrayOf("application/pdf", "image/jpeg", "image/png"))
                            },
                            onRemoveFile = {
                                selectedLicenseFile = null
                                localFieldErrors = localFieldErrors.copy(
                                    licenseFile = context.getString(R.string.dealer_registration_license_required)
                                )
                            },
                            error = licenseError
                        )

                        // The email is only checked for being non-blank and containing @ after
                        // trimming, on each edit and on submit. Done submits only when
                        // canSubmitRegistration holds.
                        InputField(
                            label = stringResource(R.string.dealer_registration_email),
                            value = email,
                            onValueChange = {
                                email = it
                                localFieldErrors = localFieldErrors.copy(
                                    email = when {
                                        it.trim().isBlank() -> context.getString(R.string.registration_email_required)
                                        !it.trim().contains("@") -> context.getString(R.string.registration_email_invalid)
                                        else -> null
                                    }
                                )
                                onDismissStatus()
                            },
                            error = emailError,
                            keyboardType = KeyboardType.Email,
                            keyboardCapitalization = KeyboardCapitalization.None,
                            imeAction = ImeAction.Done,
                            onDone = { if (canSubmitRegistration) submitRegistration() },
                            edgeToEdge = true,
                            compactFieldSpacing = true,
                            enabled = !state.dealerRegistrationLoading
                        )

                        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // Enabled whenever no request is running, even with invalid input, so
                            // tapping it always runs the full check and reveals every field's
                            // error.
                            Button(
                                onClick = submitRegistration,
                                enabled = !state.dealerRegistrationLoading,
                                shape = DealerAuthButtonShape,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.primary,
                                    contentColor = MaterialTheme.colorScheme.onPrimary
                                ),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(min = 42.dp)
                            ) {
                                Text(
                                    text = stringResource(R.string.registration_submit),
                                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                                    maxLines = 1
                                )
                            }
                        }

                        // Screen-level server error. A blank message shows no banner.
                        state.dealerRegistrationError?.takeIf { it.isNotBlank() }?.let { message ->
                            ErrorBanner(message = message)
                        }

                        // The login link dismisses this screen through onDismiss.
                        RegistrationFooter(
                            loginPromptText = stringResource(R.string.registration_login_prompt),
                            loginActionText = stringResource(R.string.registration_login_action),
                            onLoginClick = onDismiss
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
            // Placed in the outer Box after the scrolling column, so it draws over the form at the
            // top centre whatever the scroll position.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 20.dp, vertical = 12.dp)
                    .navigationBarsPadding()
            )
        }
    }
}

/**
 * Stacks the logo, title and subtitle centred, with the 44 dp logo inside a 56 dp white square.
 */
@Composable
private fun DealerRegistrationHeader() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Surface(
            modifier = Modifier.size(56.dp),
            shape = RectangleShape,
            color = Color.White
        ) {
            AppTopBarLogo(size = 44.dp)
        }
        Text(
            text = stringResource(R.string.dealer_registration_title),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = stringResource(R.string.dealer_registration_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * A message row with a faint error-tinted fill and border. The icon has no content description
 * because the message text carries the meaning.
 */
@Composable
internal fun ErrorBanner(message: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = DealerAuthFieldShape,
        color = MaterialTheme.colorScheme.error.copy(alpha = 0.1f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.22f))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Outlined.Error,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error
            )
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Returns null for a disallowed or missing MIME type, a stream that cannot be opened, an empty
 * file or one larger than MAX_LICENSE_SIZE_BYTES. The launcher turns null into the file error.
 */
private fun readLicenseFile(context: Context, uri: Uri): SelectedLicenseFile? {
    val contentResolver = context.contentResolver
    // A provider that reports no type yields an empty string, which is not in the allowed set.
    val mimeType = contentResolver.getType(uri)?.lowercase().orEmpty()
    if (mimeType !in ALLOWED_LICENSE_MIME_TYPES) {
        return null
    }

    // The whole stream is read into memory before the size check. use closes it even if reading
    // throws, and a throw reaches the runCatching in the launcher.
    val bytes = contentResolver.openInputStream(uri)?.use { input ->
        input.readBytes()
    } ?: return null

    if (bytes.isEmpty() || bytes.size > MAX_LICENSE_SIZE_BYTES) {
        return null
    }

    // Without a display name, the name is built from the MIME subtype: image/png gives
    // dealer-license.png and image/jpeg gives dealer-license.jpeg. The bin default applies only to
    // a type with no slash.
    val fileName = queryFileName(context, uri)
        ?: "dealer-license.${mimeType.substringAfter('/', "bin")}"

    // NO_WRAP keeps the Base64 text on one line with no line breaks. The encoded text is about 4/3
    // the file size, so a 3,000,000-byte file becomes 4,000,000 characters.
    return SelectedLicenseFile(
        fileName = fileName,
        mimeType = mimeType,
        dataBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
    )
}

/**
 * Reads a picked license file as the request's file part, or null when it is not an accepted file.
 */
internal fun readDealerLicenseFile(context: Context, uri: Uri): DealerLicenseFileRequest? =
    readLicenseFile(context, uri)?.let { DealerLicenseFileRequest(it.fileName, it.mimeType, it.dataBase64) }

/**
 * Asks the provider for the display name. Returns null when the query gives no cursor, the column
 * is missing (index -1) or the cursor has no rows, and use closes the cursor on every path.
 */
private fun queryFileName(context: Context, uri: Uri): String? {
    return context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (index >= 0 && cursor.moveToFirst()) {
            cursor.getString(index)
        } else {
            null
        }
    }
}

/**
 * Both shapes use 8 dp rounded corners. In this file, ErrorBanner uses the field shape and the
 * submit button uses the button shape.
 */
internal val DealerAuthFieldShape = RoundedCornerShape(8.dp)
internal val DealerAuthButtonShape = RoundedCornerShape(8.dp)

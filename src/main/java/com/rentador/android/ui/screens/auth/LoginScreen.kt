/*
 * Renders the login screen and turns what the user types into a login identifier: either a
 * username as typed or a phone number in "+digits" form. LoginScreen keeps every input in saveable
 * state and derives the country from the selected dial code. It builds the identifier from the
 * input and that country, then hands the state holders and callbacks to LoginScreenContent. A
 * caller-supplied prefill is copied into that state, and international numbers are split back into
 * a dial code and a local number. The private helpers at the bottom classify, normalize and split
 * identifiers, while LoginHeader, PartnerMark and the two shapes are internal pieces other code in
 * the module can reuse.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.theme.success
import com.rentador.android.ui.viewmodels.AuthUiState
import com.rentador.android.util.AUTH_PHONE_COUNTRIES
import com.rentador.android.util.AppLanguageManager
import com.rentador.android.util.AuthPhoneCountry
import com.rentador.android.util.resolveAuthPhoneCountry
import java.util.Calendar

/**
 * isCredentialLookupInProgress and onRequestSavedCredential are not used here; they are only
 * passed through to the content along with the local state.
 */
@Composable
fun LoginScreen(
    state: AuthUiState,
    appLanguage: String = "en",
    prefilledUsername: String? = null,
    prefilledPassword: String? = null,
    onPrefilledCredentialConsumed: () -> Unit = {},
    isCredentialLookupInProgress: Boolean = false,
    onRequestSavedCredential: (Boolean) -> Unit = {},
    onLogin: (String, String, Boolean) -> Unit,
    onDismissError: () -> Unit,
    onLanguageChange: (String) -> Unit,
    onShowDealerRegistration: () -> Unit
) {
    // rememberSaveable keeps these values across configuration changes and process recreation; the
    // prefill only seeds the first composition, and later prefills arrive through the effect
    // below.
    val identifierInput = rememberSaveable { mutableStateOf(prefilledUsername.orEmpty()) }
    val selectedCountryDialCode = rememberSaveable { mutableStateOf(DEFAULT_LOGIN_COUNTRY_DIAL_CODE) }
    val password = rememberSaveable { mutableStateOf(prefilledPassword.orEmpty()) }
    val credentialsPrefilled = rememberSaveable { mutableStateOf(false) }
    val languageMenuExpanded = rememberSaveable { mutableStateOf(false) }
    val focusLookupTriggered = rememberSaveable { mutableStateOf(false) }
    val passwordVisible = rememberSaveable { mutableStateOf(false) }

    val focusManager = LocalFocusManager.current
    // Recomputed only when the dial code changes; resolveAuthPhoneCountry turns the saved code
    // string into the country used to build phone identifiers.
    val country = remember(selectedCountryDialCode.value) { resolveAuthPhoneCountry(selectedCountryDialCode.value) }
    val normalizedLanguage = remember(appLanguage) { AppLanguageManager.normalize(appLanguage) }
    val languageOptions = remember {
        listOf(
            LoginLanguageOption("en", "🇺🇸", R.string.profile_language_english),
            LoginLanguageOption("ru", "🇷🇺", R.string.profile_language_russian),
            LoginLanguageOption("zh-hk", "🇭🇰", R.string.profile_language_chinese_hk),
            LoginLanguageOption("hi", "🇮🇳", R.string.profile_language_hindi),
            LoginLanguageOption("ur", "🇵🇰", R.string.profile_language_urdu),
            LoginLanguageOption("ar", "🇦🇪", R.string.profile_language_arabic)
        )
    }
    // An app language that is not in this list after normalization falls back to the first entry,
    // English.
    val currentLanguage = remember(normalizedLanguage, languageOptions) {
        languageOptions.firstOrNull { it.code == normalizedLanguage } ?: languageOptions.first()
    }
    // True only for input that is not blank, has no leading plus, and contains something other
    // than digits, spaces, parentheses, dots and hyphens.
    val usernameInput = remember(identifierInput.value) { isUsernameLoginIdentifier(identifierInput.value) }
    // Keyed on both the text and the country, so picking another dial code rebuilds a local-number
    // identifier without any new typing.
    val loginIdentifier = remember(identifierInput.value, country) {
        buildLoginIdentifier(identifierInput.value, country)
    }

    LaunchedEffect(prefilledUsername, prefilledPassword) {
        // This runs only when the caller supplies a prefill, and again whenever either value
        // changes. It calls onPrefilledCredentialConsumed after copying the values into local state, so
        // the caller can drop them.
        if (prefilledUsername != null || prefilledPassword != null) {
            // A valid international number that starts with a listed dial code selects that
            // country and leaves only the local part in the field; anything else, including a plus
            // number with no matching code, is copied as given.
            val splitPhone = splitPrefilledPhoneIdentifier(prefilledUsername.orEmpty())
            if (splitPhone != null) {
                selectedCountryDialCode.value = splitPhone.country.dialCode
                identifierInput.value = splitPhone.localNumber
            } else {
                identifierInput.value = prefilledUsername.orEmpty()
            }
            // A prefill that has only a password still sets the identifier to an empty string,
            // because the branches above use prefilledUsername.orEmpty().
            password.value = prefilledPassword.orEmpty()
            // Kept in saveable state and passed to the content, so the flag survives recreation
            // just like the fields themselves.
            credentialsPrefilled.value = true
            onPrefilledCredentialConsumed()
        }
    }

    // An expired session takes precedence over any error message in state.
    val errorText = if (state.sessionExpired) {
        stringResource(R.string.login_error_session_expired)
    } else {
        state.error
    }
    // Read from the device calendar on every recomposition, so it follows the device's current
    // year and time zone.
    val copyrightYear = Calendar.getInstance().get(Calendar.YEAR)

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.White
    ) {
        // Passes the MutableState holders themselves rather than their values, so the content can
        // both read and update the form fields.
        LoginScreenContent(
            copyrightYear,
            languageMenuExpanded,
            currentLanguage,
            languageOptions,
            normalizedLanguage,
            onLanguageChange,
            focusLookupTriggered,
            isCredentialLookupInProgress,
            state,
            onRequestSavedCredential,
            password,
            credentialsPrefilled,
            errorText,
            onDismissError,
            loginIdentifier,
            focusManager,
            onLogin,
            onShowDealerRegistration,
            usernameInput,
            selectedCountryDialCode,
            identifierInput,
            passwordVisible,
        )()
    }
}

/**
 * Static branding block: logo, app name, subtitle and a status row, centered with 10.dp between
 * rows.
 */
@Composable
internal fun LoginHeader() {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Surface(
            modifier = Modifier.size(60.dp),
            shape = RectangleShape,
            color = Color.White
        ) {
            headerLogo()
        }
        Text(
            text = "WatchSource",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(R.string.working_feed_login_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // A 999.dp corner radius on an 8.dp box is clamped to half the side, so the status
            // dot, in the success color, draws as a circle.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(
                        color = success,
                        shape = RoundedCornerShape(999.dp)
                    )
            )
            Text(
                text = stringResource(R.string.login_secure_sign_in),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}

/**
 * name also serves as the image's content description, so screen readers announce the same text
 * that is shown beside the logo.
 */
@Composable
internal fun PartnerMark(logoRes: Int, name: String, size: Dp) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Surface(
            modifier = Modifier.size(size),
            shape = RectangleShape,
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.6f))
        ) {
            Image(
                painter = painterResource(id = logoRes),
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
        Text(
            text = name,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Both shapes use the same 8.dp radius but are separate values, so fields and buttons can be
 * restyled independently.
 */
internal val AuthFieldShape = RoundedCornerShape(8.dp)
internal val AuthButtonShape = RoundedCornerShape(8.dp)
/**
 * Initial dial code for the phone field, used until a prefilled number or the user selects another
 * one.
 */
private const val DEFAULT_LOGIN_COUNTRY_DIAL_CODE = "971"

/**
 * Removes every run of non-digits, so "+971 (50) 123" becomes "97150123".
 */
private fun normalizeDigits(value: String): String = value.replace(Regex("\\D+"), "")

/**
 * Returns null unless the trimmed text starts with a plus and has 6 to 15 digits after separators
 * are ignored; "+44 20 7946 0000" gives "+442079460000" (12 digits), while "+12" gives null.
 */
private fun normalizeInternationalLoginPhone(value: String): String? {
    val trimmed = value.trim()
    if (!trimmed.startsWith("+")) return null
    val digits = normalizeDigits(trimmed)
    return if (digits.length in 6..15) "+$digits" else null
}

private fun isUsernameLoginIdentifier(value: String): Boolean {
    val trimmed = value.trim()
    if (trimmed.isBlank()) return false
    if (trimmed.startsWith("+")) return false
    // Any letter or other symbol makes the input a username, so "john.doe" gives true and "050-123
    // 4567" gives false.
    return !trimmed.matches(Regex("^[\\d\\s().-]+$"))
}

/**
 * The checks run in priority order: blank input gives an empty string, then a valid international
 * number wins, then a username is kept as typed, and only after that are the digits treated as a
 * local number under the selected country.
 */
private fun buildLoginIdentifier(input: String, country: AuthPhoneCountry): String {
    val trimmed = input.trim()
    if (trimmed.isBlank()) return ""

    normalizeInternationalLoginPhone(trimmed)?.let { return it }
    // A plus number outside the 6 to 15 digit range is not a username either, so it falls through;
    // under dial code 971, "+12" becomes "+97112".
    if (isUsernameLoginIdentifier(trimmed)) return trimmed

    val digits = normalizeDigits(trimmed)
    // Input made only of separators, such as "()", has no digits and yields an empty identifier.
    if (digits.isBlank()) return ""
    // Leading zeros are dropped, but an all-zero entry keeps its digits so the result is never
    // just the dial code; with dial code 971, "050 123 4567" becomes "+971501234567" and "000"
    // becomes "+971000".
    val local = digits.replaceFirst(Regex("^0+"), "").ifBlank { digits }
    return "+${country.dialCode}$local"
}

/**
 * Returns null for anything that is not a valid international number, that starts with no listed
 * dial code, or that would leave no local digits.
 */
private fun splitPrefilledPhoneIdentifier(input: String): ParsedPhoneIdentifier? {
    val normalized = normalizeInternationalLoginPhone(input) ?: return null
    // Dial codes are matched as plain digit prefixes, because buildLoginIdentifier adds the plus
    // itself in front of dialCode.
    val digits = normalized.removePrefix("+")
    // Longest dial codes first, so the most specific matching prefix wins.
    val country = AUTH_PHONE_COUNTRIES
        .sortedByDescending { it.dialCode.length }
        .firstOrNull { digits.startsWith(it.dialCode) }
        ?: return null
    // For example, if a country with dial code 971 is listed, "+971501234567" splits into that
    // country and "501234567"; among codes of equal length the earlier list entry wins, because
    // sortedByDescending keeps the original order.
    val localNumber = digits.removePrefix(country.dialCode)
    // A number made only of a dial code returns null, so the prefill effect copies it into the
    // field as raw text instead.
    if (localNumber.isBlank()) return null
    return ParsedPhoneIdentifier(country, localNumber)
}

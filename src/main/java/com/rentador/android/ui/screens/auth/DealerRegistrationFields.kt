/*
 * Builds the input pieces of the dealer registration form: a plain text field, a password field, a
 * dial-code and phone row, a license file picker, the sign-in footer and small label helpers. None
 * of them keeps its own text or selection; values, errors and callbacks all come from the caller,
 * and every change goes back out through a callback. Errors follow one pattern: a non-null error
 * marks the text field with isError (or recolors the border, for the file button) and prints the
 * message below through the private FieldErrorText. A null error gives no red outline and no extra
 * line.
 */
package com.rentador.android.ui.screens.auth

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.components.AuthPhoneCountryPickerField
import com.rentador.android.ui.viewmodels.AuthUiState

/**
 * A labelled single-line field with its error below. edgeToEdge lets the field span the full width
 * without side insets; compactFieldSpacing tightens the gap to the error line.
 */
@Composable
internal fun InputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    error: String?,
    imeAction: ImeAction,
    onNext: () -> Unit = {},
    onDone: () -> Unit = {},
    edgeToEdge: Boolean = false,
    compactFieldSpacing: Boolean = false,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    keyboardCapitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (edgeToEdge) 0.dp else 8.dp),
        verticalArrangement = Arrangement.spacedBy(if (compactFieldSpacing) 2.dp else 6.dp)
    ) {
        // The field only changes when the caller writes the new text back into value. singleLine
        // keeps Enter from adding a newline, so the keyboard shows the imeAction key instead. Both
        // onNext and onDone are wired and default to doing nothing; the keyboard triggers
        // whichever one matches imeAction.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            singleLine = true,
            label = { Text(label) },
            isError = error != null,
            keyboardOptions = KeyboardOptions(
                capitalization = keyboardCapitalization,
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            keyboardActions = KeyboardActions(onNext = { onNext() }, onDone = { onDone() }),
            shape = DealerAuthFieldShape
        )
        // An empty string still counts as an error here: it sets isError and adds a blank line
        // below the field.
        error?.let { FieldErrorText(it) }
    }
}

/**
 * A password field with a show/hide toggle and the first password rule error below it.
 */
@Composable
internal fun PasswordValidatedInputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    imeAction: ImeAction,
    onNext: () -> Unit,
    error: String?,
    passwordVisible: Boolean,
    enabled: Boolean,
    onVisibleToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied to the column, not to the text field, so padding or weight
    // set by the caller covers the field and its error line together.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // Masking depends only on passwordVisible, which the caller owns. The toggle's Boolean
        // argument is dropped and onVisibleToggle is called instead, so the field stays masked
        // until the caller flips its own state. Only onNext is passed back to the caller.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            singleLine = true,
            label = { Text(label) },
            isError = error != null,
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                passwordVisibilityToggle(visible = passwordVisible, onVisibleChange = { onVisibleToggle() })
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = imeAction),
            keyboardActions = KeyboardActions(onNext = { onNext() }),
            shape = DealerAuthFieldShape
        )
        error?.let { FieldErrorText(it) }
    }
}

/**
 * The country dial-code picker beside the local mobile number, with the phone error below.
 */
@Composable
internal fun AreaCodeEntryField(
    mobileNumber: String,
    selectedDialCode: String,
    error: String?,
    onMobileNumberChange: (String) -> Unit,
    onSelectedDialCodeChange: (String) -> Unit,
    enabled: Boolean,
    leadingEdgeToEdge: Boolean,
    compactSelector: Boolean,
    hintText: String,
    openKeyboardOnLaunch: Boolean,
) {
    // The FocusRequester is remembered so that the same instance stays attached to the number
    // field across recompositions.
    val focusRequester = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once, when it first enters composition, and moves focus to the
    // number field. Setting the flag to true again later does not re-run it; setting it to false
    // removes the effect.
    if (openKeyboardOnLaunch) {
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The IntrinsicSize.Min height, together with fillMaxHeight on the picker, makes the
        // picker exactly as tall as the text field. Only the start side is padded (8 dp unless
        // leadingEdgeToEdge), so the row runs to the end edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(start = if (leadingEdgeToEdge) 0.dp else 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // compactSelector narrows the picker from 124 dp to 100 dp, and the number field takes
            // all the remaining width through weight(1f). A chosen dial code goes straight to
            // onSelectedDialCodeChange.
            AuthPhoneCountryPickerField(
                selectedDialCode = selectedDialCode,
                enabled = enabled,
                modifier = Modifier
                    .width(if (compactSelector) 100.dp else 124.dp)
                    .fillMaxHeight(),
                onDialCodeSelected = onSelectedDialCodeChange
            )
            // The hint is a placeholder, not a label, so hintText disappears as soon as any digit
            // is typed. ImeAction.Next is set without keyboardActions, so Next uses Compose's
            // default handling.
            OutlinedTextField(
                value = mobileNumber,
                onValueChange = onMobileNumberChange,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                enabled = enabled,
                singleLine = true,
                placeholder = { Text(hintText) },
                isError = error != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
                shape = DealerAuthFieldShape
            )
        }
        error?.let { FieldErrorText(it) }
    }
}

/**
 * Picks the dealer license file, shows the chosen file's name and lets it be removed.
 */
@Composable
internal fun DealerLicenseFilePicker(
    uploadedFileName: String?,
    onSelectFile: () -> Unit,
    onRemoveFile: () -> Unit,
    error: String?,
) {
    // Unlike InputField, this column has no horizontal padding of its own; it uses a 6 dp gap
    // between the caption, the button row and the error.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = stringResource(R.string.dealer_registration_license_label),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A button has no isError, so the border turning to the error color is the only
            // in-field error cue. Tapping always calls onSelectFile, including when a file is
            // already shown.
            OutlinedButton(
                onClick = onSelectFile,
                modifier = Modifier.weight(1f),
                shape = DealerAuthButtonShape,
                border = BorderStroke(
                    1.dp,
                    if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline
                )
            ) {
                // A long file name is cut to one line with an ellipsis, so the button keeps the
                // width that weight(1f) gives it.
                Text(
                    text = uploadedFileName ?: stringResource(R.string.dealer_registration_upload_button),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The remove button shows whenever uploadedFileName is non-null. An empty name still
            // counts as chosen, giving an empty button label with the remove button beside it.
            if (uploadedFileName != null) {
                IconButton(onClick = onRemoveFile) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = stringResource(R.string.clear))
                }
            }
        }
        error?.let { FieldErrorText(it) }
    }
}

/**
 * The "already have an account?" line with its sign-in action.
 */
@Composable
internal fun RegistrationFooter(
    loginPromptText: String,
    loginActionText: String,
    onLoginClick: () -> Unit,
) {
    // The prompt and the action sit together in the center of the row; only the action text
    // responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = loginPromptText,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        TextButton(onClick = onLoginClick) {
            Text(text = loginActionText, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * The eye button that shows or hides a password.
 */
@Composable
internal fun passwordVisibilityToggle(visible: Boolean, onVisibleChange: (Boolean) -> Unit) {
    // The icon shows the action rather than the current state: while the password is visible it
    // shows VisibilityOff, and otherwise Visibility. The content description follows the same
    // rule. The callback receives the negated value, ready to store.
    IconButton(onClick = { onVisibleChange(!visible) }) {
        Icon(
            imageVector = if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = stringResource(
                if (visible) R.string.working_feed_hide_password else R.string.working_feed_show_password
            )
        )
    }
}

/**
 * The license button's label: the chosen file's name, or the upload prompt.
 */
@Composable
internal fun selectedLicenseFileLabel(selectedLicenseFile: SelectedLicenseFile?) {
    // Uses the same text rules as the label inside DealerLicenseFilePicker, but reads the name
    // from a SelectedLicenseFile. When there is no file or no name, it falls back to the upload
    // prompt.
    Text(
        text = selectedLicenseFile?.fileName ?: stringResource(R.string.dealer_registration_upload_button),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * The submit button's label, or a spinner while the registration request runs.
 */
@Composable
internal fun submitButtonLabel(uiState: AuthUiState) {
    // At 18 dp with a 2 dp stroke, the spinner fits the button's text line. It takes
    // LocalContentColor, so it matches the button's content color for the label it replaces.
    if (uiState.dealerRegistrationLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = LocalContentColor.current,
            strokeWidth = 2.dp
        )
    } else {
        Text(
            text = stringResource(R.string.dealer_registration_submit_button),
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Every field in this file prints its error through this helper, so its error color and bodySmall
 * style are the one place to change how field errors look.
 */
@Composable
private fun FieldErrorText(message: String) {
    Text(
        text = message,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall
    )
}

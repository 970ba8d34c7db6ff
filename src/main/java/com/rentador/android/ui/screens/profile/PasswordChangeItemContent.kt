/*
 * Renders the password-change block of the profile screen as a column with a hint, three password
 * fields, any error or success message and a submit button. The caller owns the field text,
 * visibility toggles and local error as MutableState holders, and both reads and writes them here.
 * Any edit or button press clears the local error and calls onClearPasswordChangeState. Pressing
 * the button runs the local checks first and only calls onChangePassword when they pass. While
 * passwordChangeLoading is true, the fields and the button are disabled.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.ui.theme.AppWhite
import com.rentador.android.ui.theme.espresso
import com.rentador.android.ui.theme.success

/**
 * The MutableState fields are shared with the caller, so writes here recompose whoever reads them.
 * passwordChangeLoading, passwordChangeError and passwordChangeSuccess are plain values captured
 * at construction, so they reflect the state only as it was when this instance was built.
 */
internal class PasswordChangeItemContent(
    private val currentPassword: MutableState<String>,
    private val localPasswordError: MutableState<String?>,
    private val onClearPasswordChangeState: () -> Unit,
    private val showCurrentPassword: MutableState<Boolean>,
    private val passwordChangeLoading: Boolean,
    private val newPassword: MutableState<String>,
    private val showNewPassword: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
    private val showConfirmPassword: MutableState<Boolean>,
    private val passwordChangeError: String?,
    private val passwordChangeSuccess: String?,
    private val context: Context,
    private val onChangePassword: (String, String) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.profile_screen_passwordhint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Each of the three fields clears both error sources on every keystroke, so a message
            // never outlives the input that caused it.
            ProfilePasswordField(
                label = stringResource(R.string.profile_current_password_label),
                value = currentPassword.value,
                onValueChange = {
                    currentPassword.value = it
                    localPasswordError.value = null
                    onClearPasswordChangeState()
                },
                visible = showCurrentPassword.value,
                onToggleVisible = { showCurrentPassword.value = !showCurrentPassword.value },
                enabled = !passwordChangeLoading
            )
            ProfilePasswordField(
                label = stringResource(R.string.profile_new_password_label),
                value = newPassword.value,
                onValueChange = {
                    newPassword.value = it
                    localPasswordError.value = null
                    onClearPasswordChangeState()
                },
                visible = showNewPassword.value,
                onToggleVisible = { showNewPassword.value = !showNewPassword.value },
                enabled = !passwordChangeLoading
            )
            ProfilePasswordField(
                label = stringResource(R.string.profile_confirm_new_password_label),
                value = confirmPassword.value,
                onValueChange = {
                    confirmPassword.value = it
                    localPasswordError.value = null
                    onClearPasswordChangeState()
                },
                visible = showConfirmPassword.value,
                onToggleVisible = { showConfirmPassword.value = !showConfirmPassword.value },
                enabled = !passwordChangeLoading
            )
            // The local validation message takes precedence over the error passed in. For example,
            // a local "mismatch" with a passed-in error "wrong password" shows only "mismatch". A
            // blank result hides the text entirely.
            val visibleError = localPasswordError.value ?: passwordChangeError
            if (!visibleError.isNullOrBlank()) {
                Text(
                    text = visibleError,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The success text is checked on its own, so it can appear together with an error if
            // both are non-blank.
            if (!passwordChangeSuccess.isNullOrBlank()) {
                Text(
                    text = passwordChangeSuccess,
                    color = success,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Button(
                onClick = {
                    localPasswordError.value = null
                    onClearPasswordChangeState()
                    // All fields must be filled and the new password confirmed before submitting
                    when {
                        // The blank check runs before the mismatch check, so inputs such as "old",
                        // "", "" report missing fields rather than a mismatch. A field holding
                        // only spaces also counts as missing.
                        currentPassword.value.isBlank() || newPassword.value.isBlank() || confirmPassword.value.isBlank() ->
                            localPasswordError.value = context.getString(R.string.profile_password_fields_required)
                        // The comparison is exact and untrimmed, so "abc" against "abc " is a
                        // mismatch.
                        newPassword.value != confirmPassword.value ->
                            localPasswordError.value = context.getString(R.string.profile_password_mismatch)
                        else -> onChangePassword(currentPassword.value, newPassword.value)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                enabled = !passwordChangeLoading,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = espresso,
                    contentColor = AppWhite
                ),
                content = PasswordChangeButtonContent(passwordChangeLoading)
            )
        }
    }
}

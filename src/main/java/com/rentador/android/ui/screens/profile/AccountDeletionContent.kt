/*
 * Renders the account-deletion screen from AccountDeletionViewModel. It asks the model to load on
 * first composition, then shows either the status of an existing request or a form to schedule a
 * new one. The password, note and confirmation live in local state and reach the model only
 * through submit. model.loading disables the inputs, and model.loaded decides which view appears.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.AccountDeletionViewModel

@Composable
fun AccountDeletionContent(
    model: AccountDeletionViewModel = hiltViewModel(),
) {
    // These values are held by this composable, not the model, so the model sees the typed
    // password only when submit is pressed.
    var password by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    var confirmed by remember { mutableStateOf(false) }
    val item = model.item
    // Keyed on model, so load runs once per model instance rather than on every recomposition;
    // later reloads come from the refresh button.
    LaunchedEffect(model) { model.load() }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        model.error?.let { Text(stringResource(it), color = MaterialTheme.colorScheme.error) }
        if (model.loading) {
            CircularProgressIndicator()
        }
        item?.let {
            Text(stringResource(accountDeletionStatus(item.status)), style = MaterialTheme.typography.titleMedium)
            // take(10) keeps only the first ten characters of the timestamp string; a shorter
            // string is shown whole.
            Text(stringResource(R.string.account_deletion_requested) + ": " + item.createdAt.take(10))
            // A due date is shown only while the request is still pending or processing.
            if (item.status == "pending" || item.status == "processing") {
                Text(stringResource(R.string.account_deletion_due) + ": " + item.dueAt.take(10))
            }
            item.completedAt?.let { Text(it.take(10)) }
            // Whether cancelling is offered comes entirely from the model's canCancel flag; the
            // button is also disabled while a request is in flight.
            if (item.canCancel) {
                OutlinedButton(onClick = model::cancel, enabled = !model.loading) {
                    Text(stringResource(R.string.cancel))
                }
            }
        }
        // The form appears only after a load has finished and there is either no request or a
        // canceled one, so a new request can be scheduled.
        if (model.loaded && (item == null || item.status == "canceled")) {
            listOf(
                R.string.account_deletion_details,
                R.string.account_deletion_billing,
                R.string.account_deletion_retention,
                R.string.account_deletion_timing,
            ).forEach { text ->
                Text(stringResource(text), style = MaterialTheme.typography.bodyMedium)
            }
            OutlinedTextField(
                value = password,
                onValueChange = { if (it.length <= 256) password = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !model.loading,
                label = { Text(stringResource(R.string.current_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            )
            OutlinedTextField(
                value = note,
                onValueChange = { if (it.length <= 1_000) note = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !model.loading,
                label = { Text(stringResource(R.string.account_deletion_note)) },
            )
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Checkbox(
                    checked = confirmed,
                    onCheckedChange = { confirmed = it },
                    enabled = !model.loading,
                )
                // weight(1f) lets the long confirmation text wrap in the space beside the
                // checkbox, and the top padding lines it up with the box.
                Text(
                    stringResource(R.string.account_deletion_confirm),
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .weight(1f),
                )
            }
            // The button is enabled only when the box is checked, the password is non-empty and
            // nothing is loading. After submit, only the password is cleared; the note and
            // checkbox keep their values.
            OutlinedButton(
                onClick = {
                    model.submit(password, note, confirmed)
                    password = ""
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
                enabled = confirmed && password.isNotEmpty() && !model.loading,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) {
                Text(stringResource(R.string.account_deletion_schedule))
            }
        }
        // This condition is the exact negation of the form's condition, so either the refresh
        // button or the form shows, never both.
        if (!model.loaded || (item != null && item.status != "canceled")) {
            TextButton(onClick = model::load, enabled = !model.loading) {
                Text(stringResource(R.string.refresh))
            }
        }
    }
}

/**
 * Any status outside these four strings, including an unexpected value, is labelled as failed.
 */
fun accountDeletionStatus(status: String): Int = when (status) {
    "pending" -> R.string.account_deletion_pending
    "processing" -> R.string.account_deletion_processing
    "completed" -> R.string.account_deletion_completed
    "canceled" -> R.string.account_deletion_canceled
    else -> R.string.account_deletion_failed
}

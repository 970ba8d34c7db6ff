/*
 * Shows the app-update dialog from the state that AppUpdateViewModel publishes and sends every
 * user action back to that view model. The mandatory flag controls dismissal: back press, outside
 * taps and the later button exist only for an optional update. The body shows one status line at
 * most, and the confirm button follows the update's progress from retrying the check, to
 * downloading, to installing.
 */
package com.rentador.android.ui.components

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.AppUpdateViewModel

/**
 * Shows the update prompt from AppUpdateViewModel: a mandatory update cannot be dismissed, an
 * optional one can be put off with "later".
 */
@Composable
fun ReleaseUpdateHost(viewModel: AppUpdateViewModel = hiltViewModel()) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and the
    // dialog recomposes on each new state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    if (!state.shouldShowDialog) return
    // The cast gives null when the context is not an Activity, and the install button is then
    // disabled.
    val activity = LocalContext.current as? Activity
    val manifest = state.availableManifest
    // The onDismissRequest guard and the DialogProperties flags both check mandatory, so a
    // required update cannot be dismissed by back press or by an outside tap.
    AlertDialog(
        onDismissRequest = { if (!state.mandatory) viewModel.dismissOptionalUpdate() },
        properties = DialogProperties(
            dismissOnBackPress = !state.mandatory,
            dismissOnClickOutside = !state.mandatory,
        ),
        title = {
            Text(stringResource(if (state.mandatory) R.string.app_update_title_required else R.string.app_update_title_available))
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(if (state.mandatory) R.string.app_update_subtitle_required else R.string.app_update_subtitle_available))
                manifest?.let { Text(it.versionName, style = MaterialTheme.typography.titleSmall) }
                manifest?.notes?.takeIf { it.isNotBlank() }?.let { notes ->
                    Text(stringResource(R.string.app_update_notes_label), style = MaterialTheme.typography.labelLarge)
                    Text(notes, style = MaterialTheme.typography.bodySmall)
                }
                when {
                    // Only the first true branch is shown: checking comes before downloading, and
                    // downloading comes before ready to install.
                    state.checking -> Text(stringResource(R.string.app_update_status_checking))
                    state.downloadInProgress -> {
                        Text(stringResource(R.string.app_update_status_downloading))
                        val progress = state.downloadProgress
                        if (progress != null) {
                            // The progress is read as a percentage and scaled to the indicator's 0
                            // to 1 range, so 45 becomes 0.45. A null progress shows an
                            // indeterminate bar instead.
                            LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
                        } else {
                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        }
                    }
                    state.readyToInstall -> Text(stringResource(R.string.app_update_status_ready))
                }
                state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            when {
                // The confirm button follows the flow. When the update is ready it installs.
                // Without a manifest it forces a new check. Otherwise it downloads, and after an
                // error its label changes to retry.
                state.readyToInstall -> TextButton(
                    enabled = activity != null,
                    onClick = { activity?.let(viewModel::installDownloadedUpdate) },
                ) {
                    // When unknownSourcesRequired is set, the label asks the user to allow
                    // installs instead of offering to install.
                    Text(stringResource(if (state.unknownSourcesRequired) R.string.app_update_action_enable_installs else R.string.app_update_action_install))
                }
                // The retry button is disabled while a check is already running, so taps cannot
                // start duplicate checks.
                manifest == null -> TextButton(
                    enabled = !state.checking,
                    onClick = { viewModel.maybeCheckForUpdate(force = true) },
                ) { Text(stringResource(R.string.app_update_action_retry)) }
                else -> TextButton(
                    enabled = !state.downloadInProgress,
                    onClick = viewModel::downloadUpdate,
                ) {
                    Text(stringResource(if (state.errorMessage != null) R.string.app_update_action_retry else R.string.app_update_action_download))
                }
            }
        },
        dismissButton = if (state.mandatory) {
            // A mandatory update gets no dismiss button. With the properties above, this leaves no
            // way to close the dialog.
            null
        } else {
            {
                // Choosing later calls the same dismissOptionalUpdate that a back press or an
                // outside tap triggers for an optional update.
                TextButton(onClick = viewModel::dismissOptionalUpdate) {
                    Text(stringResource(R.string.app_update_action_later))
                }
            }
        },
    )
}

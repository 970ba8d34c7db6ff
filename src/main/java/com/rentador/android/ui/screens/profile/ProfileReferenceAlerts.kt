/*
 * Draws the reference alert section and its country settings dialog from the view model's uiState.
 * ReferenceAlertContent calls refresh once per model instance and loadFollowing each time enabled
 * turns true. Two local values, confirmRule and settingsOpen, decide which dialog is shown.
 * Toggling a rule and saving settings both go to the model along with a callback that closes the
 * dialog, and every dismiss path also clears the model's error. The settings dialog edits its own
 * draft, seeded from the preferences, and passes a modified copy to onSave.
 */
package com.rentador.android.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentador.android.R
import com.rentador.android.data.model.ReferenceAlertPreferences
import com.rentador.android.data.model.ReferenceAlertRule
import com.rentador.android.ui.components.ReferenceAlertBell
import com.rentador.android.ui.components.ReferenceAlertConfirmation
import com.rentador.android.ui.components.ReferenceAlertDialog
import com.rentador.android.ui.components.ReferenceAlertError
import com.rentador.android.ui.components.referenceAlertErrorText
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.viewmodels.ReferenceAlertsViewModel

/**
 * Reference alerts on the notifications page: the references followed, each with its bell (which
 * asks before switching the alert off), undo of the last switch-off, ten more at a time, and the
 * country settings in a dialog. Without access only the access note shows.
 */
@Composable
internal fun ReferenceAlertContent(model: ReferenceAlertsViewModel = hiltViewModel()) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // Held with remember rather than rememberSaveable, so an open dialog is not restored after the
    // activity is recreated.
    var settingsOpen by remember { mutableStateOf(false) }
    var confirmRule by remember { mutableStateOf<ReferenceAlertRule?>(null) }
    val singletons = `ComposableSingletons$ReferenceAlertContentKt`
    // Keyed on the model, so this runs on first composition and again only if a different model
    // instance is passed in.
    LaunchedEffect(model) { model.refresh() }
    // Restarts whenever enabled changes. It loads the followed list when enabled becomes true, or
    // is true on first composition, and does nothing when it becomes false.
    LaunchedEffect(state.enabled) { if (state.enabled) model.loadFollowing() }

    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f)) { ProfileSectionLabel(stringResource(R.string.reference_alert_title)) }
            if (state.enabled) TextButton(onClick = { settingsOpen = true }, content = singletons.alertSettingsButtonLabel)
        }
        ReferenceAlertError(state.error)
        // Retry is hidden while either dialog is open, because both dialogs show state.error
        // themselves. Clearing the error before refreshing removes the old message at once.
        if (state.error != null && confirmRule == null && !settingsOpen) {
            TextButton(onClick = { model.clearError(); model.refresh() }, content = singletons.retryButtonLabel)
        }
        when {
            // The when takes the first true branch. While loading, neither the access note nor the
            // empty text shows, even if enabled is false or the list is empty.
            state.loading || state.followingLoading -> CircularProgressIndicator(modifier = Modifier.size(20.dp))
            // With an error present, the error line above stands alone and the access note is not
            // added.
            !state.enabled && state.error == null ->
                Text(referenceAlertErrorText("ACCESS"), color = appMuted, style = MaterialTheme.typography.bodySmall)
            state.enabled && state.items.isEmpty() ->
                Text(stringResource(R.string.reference_alert_following_empty), color = appMuted, style = MaterialTheme.typography.bodySmall)
        }
        // Rows are drawn outside the when, so items already loaded stay on screen below the
        // spinner during a reload.
        state.items.forEach { rule ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(rule.reference, fontWeight = FontWeight.SemiBold)
                    // The model label line shows only when the label is neither null nor blank.
                    rule.modelLabel?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = appMuted, style = MaterialTheme.typography.bodySmall)
                    }
                }
                ReferenceAlertBell(
                    reference = rule.reference,
                    direction = rule.direction,
                    active = rule.active,
                    busy = state.busy(rule.direction, rule.reference),
                    onClick = { confirmRule = rule },
                )
            }
        }
        if (state.lastDisabledRule != null) TextButton(onClick = model::undoDisable, content = singletons.undoButtonLabel)
        // A non-null cursor means another page exists. The button is disabled while that page
        // loads, so repeated taps send no duplicate requests.
        if (state.nextCursor != null) {
            TextButton(onClick = { model.loadFollowing(more = true) }, enabled = !state.moreLoading, content = singletons.showTenMoreButtonLabel)
        }
    }

    // The rule is the one captured at tap time, while busy and error are read live from state.
    // Confirming sends the inverse of active, so an active rule is sent as false.
    confirmRule?.let { rule ->
        ReferenceAlertConfirmation(
            reference = rule.reference,
            direction = rule.direction,
            active = rule.active,
            modelLabel = rule.modelLabel,
            busy = state.busy(rule.direction, rule.reference),
            error = state.error,
            onConfirm = { model.setRule(rule.direction, rule.reference, !rule.active) { confirmRule = null } },
            onDismiss = {
                confirmRule = null
                model.clearError()
            },
        )
    }
    if (settingsOpen) {
        // The draft state lives inside the dialog, and the dialog leaves composition when closed.
        // Each opening therefore starts again from the current preferences.
        ReferenceAlertSettingsDialog(
            preferences = state.preferences,
            saving = state.settingsSaving,
            error = state.error,
            onSave = { draft -> model.savePreferences(draft) { settingsOpen = false } },
            onDismiss = {
                settingsOpen = false
                model.clearError()
            },
        )
    }
}

/** Which countries alerts come from: all, or only the listed ones; and whether an unknown country counts. */
@Composable
private fun ReferenceAlertSettingsDialog(
    preferences: ReferenceAlertPreferences,
    saving: Boolean,
    error: String?,
    onSave: (ReferenceAlertPreferences) -> Unit,
    onDismiss: () -> Unit,
) {
    // These initial values are read only when the dialog first composes. Preference changes that
    // arrive while it is open do not reach the draft.
    var mode by remember { mutableStateOf(preferences.countryMode) }
    // The saved list is shown as text, so countries DE and FR appear as "DE, FR".
    var countries by remember { mutableStateOf(preferences.countries.joinToString(", ")) }
    var includeUnknown by remember { mutableStateOf(preferences.includeUnknown) }
    ReferenceAlertDialog(title = stringResource(R.string.reference_alert_settings), onDismiss = onDismiss) {
        listOf("all" to R.string.reference_alert_mode_all, "only" to R.string.reference_alert_mode_only).forEach { (code, label) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(selected = mode == code, role = Role.RadioButton, onClick = { mode = code }),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onClick is null so that the row's selectable handles the tap, which makes the
                // whole row a single target.
                RadioButton(selected = mode == code, onClick = null)
                Text(stringResource(label))
            }
        }
        // The text stays in the draft after switching back to "all", but saving in that mode sends
        // an empty list.
        if (mode == "only") {
            OutlinedTextField(
                value = countries,
                onValueChange = { countries = it },
                label = { Text(stringResource(R.string.reference_alert_countries)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(value = includeUnknown, role = Role.Checkbox, onValueChange = { includeUnknown = it }),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // As with the radio buttons, the row's toggleable handles the tap.
            Checkbox(checked = includeUnknown, onCheckedChange = null)
            Text(stringResource(R.string.reference_alert_include_unknown))
        }
        ReferenceAlertError(error)
        // Text is split on commas and spaces, then trimmed, upper-cased and stripped of empty
        // entries. For example, "de, fr  it" gives DE, FR, IT. Duplicates are kept. The button
        // stays disabled while a save is running.
        Button(
            onClick = {
                val codes = if (mode == "all") emptyList() else countries.split(',', ' ').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
                onSave(preferences.copy(countryMode = mode, countries = codes, includeUnknown = includeUnknown))
            },
            enabled = !saving,
            modifier = Modifier.fillMaxWidth(),
            content = `ComposableSingletons$ReferenceAlertContentKt`.saveSettingsButtonLabel,
        )
    }
}

/*
 * Shows a dialog for reporting a listing: the user picks a reason, may add a comment and submits
 * both through DealerReportViewModel. The reason keys offered in the dropdown are turned into
 * display text by dealerReportReasonLabel, and the chosen key is what gets sent. Local state moves
 * through busy, failed and done phases. Inputs are locked while a submission runs, and once a
 * result message arrives they stay locked and the submit button disappears, leaving only cancel.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.rentador.android.R
import com.rentador.android.ui.viewmodels.DealerReportViewModel
import kotlinx.coroutines.launch

/**
 * Any key other than the four listed, including "other" and unknown values, falls back to the
 * "other" label.
 */
fun dealerReportReasonLabel(reason: String): Int =
    when (reason) {
        "misleading" -> R.string.dealer_report_misleading
        "spam" -> R.string.dealer_report_spam
        "abuse" -> R.string.dealer_report_abuse
        "fraud" -> R.string.dealer_report_fraud
        else -> R.string.dealer_report_other
    }

@Composable
fun DealerReportDialog(
    listingId: String,
    kind: String,
    onDismiss: () -> Unit,
    viewModel: DealerReportViewModel = hiltViewModel(),
) {
    // Because reason and comment are keyed on listingId and kind, they reset to their defaults
    // when either changes. The status flags below are not keyed and carry over.
    var reason by remember(listingId, kind) { mutableStateOf("other") }
    var comment by remember(listingId, kind) { mutableStateOf("") }
    var menuOpen by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // Holds the resource id returned by a successful submit. Once it is non-null, the form locks
    // and the submit button is no longer composed.
    var doneText by remember { mutableStateOf<Int?>(null) }
    // Set when submitReport returns null and cleared at the start of each attempt, so the error
    // text disappears on retry.
    var fail by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.dealer_report_dialog_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(stringResource(R.string.dealer_report_note))
                Text(stringResource(R.string.dealer_report_reason))
                Box(contentAlignment = Alignment.TopStart) {
                    OutlinedButton(
                        enabled = !busy && doneText == null,
                        onClick = { menuOpen = true },
                    ) {
                        Text(stringResource(dealerReportReasonLabel(reason)))
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // These are the same five keys that dealerReportReasonLabel recognises, so
                        // every menu entry gets its own label.
                        listOf("misleading", "spam", "abuse", "fraud", "other").forEach { key ->
                            DropdownMenuItem(
                                text = { Text(stringResource(dealerReportReasonLabel(key))) },
                                onClick = {
                                    reason = key
                                    menuOpen = false
                                },
                            )
                        }
                    }
                }
                OutlinedTextField(
                    value = comment,
                    onValueChange = { comment = it.take(1000) },
                    enabled = !busy && doneText == null,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.dealer_report_comment)) },
                    minLines = 3,
                )
                // Shows the message the view model returned for a handled report.
                doneText?.let { Text(stringResource(it)) }
                if (fail) {
                    Text(stringResource(R.string.dealer_report_failed), color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            if (doneText == null) {
                // Disabled while busy, so a double tap cannot start a second concurrent
                // submission.
                TextButton(
                    enabled = !busy,
                    onClick = {
                        busy = true
                        fail = false
                        scope.launch {
                            // A returned string resource means the report was handled; null means it failed
                            val outcome = viewModel.submitReport(
                                listingId = listingId,
                                kind = kind,
                                reason = reason,
                                comment = comment,
                            )
                            // Success locks the form. Null shows the error text and leaves the
                            // form editable for another try.
                            if (outcome != null) doneText = outcome else fail = true
                            // Runs after either outcome, which re-enables the submit button after
                            // a failure.
                            busy = false
                        }
                    },
                ) { Text(stringResource(R.string.dealer_report_submit)) }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel stays enabled in every state, including during a submission, and only
                // calls onDismiss.
                Text(stringResource(R.string.dealer_report_cancel))
            }
        },
    )
}

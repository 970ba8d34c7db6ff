/*
 * Renders the three inputs of a referral statement dialog (period start, period end and note) and
 * writes each edit straight into caller-owned MutableState, so the caller holds the values and
 * `isSubmitting` disables all three fields.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class AdminCreateReferralStatementDialogContent(
  private val isSubmitting: Boolean,
  private val periodStart: MutableState<String>,
  private val periodEnd: MutableState<String>,
  private val note: MutableState<String>,
) {
  @Composable
  operator fun invoke() {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
      // Each keystroke is trimmed before it is stored, so typing " abc " stores "abc". No date
      // format is checked here, whatever the label says.
      OutlinedTextField(
        value = periodStart.value,
        onValueChange = { periodStart.value = it.trim() },
        label = { Text("Period start (YYYY-MM-DD)") },
        singleLine = true,
        enabled = !isSubmitting,
      )
      OutlinedTextField(
        value = periodEnd.value,
        onValueChange = { periodEnd.value = it.trim() },
        label = { Text("Period end (YYYY-MM-DD)") },
        singleLine = true,
        enabled = !isSubmitting,
      )
      // Unlike the period fields, the note is stored untrimmed and may span several lines.
      OutlinedTextField(
        value = note.value,
        onValueChange = { note.value = it },
        label = { Text("Note (optional)") },
        singleLine = false,
        enabled = !isSubmitting,
      )
    }
  }
}

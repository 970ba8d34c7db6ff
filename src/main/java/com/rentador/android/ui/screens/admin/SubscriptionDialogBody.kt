/*
 * Lays out the subscription edit form for one dealer. It shows the company name as read-only text,
 * then fields for expiry, allowed seats and notes, then a hint line. Each field reads from and
 * writes straight back to a MutableState owned by the caller, so the caller sees edits as they
 * happen. No value is validated beyond the seat field's digit filter.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rentador.android.R
import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.ui.util.scaled

/**
 * Scale is passed to scaled() to size the gap between rows.
 */
internal class SubscriptionDialogBody(
    private val scale: Float,
    private val target: DealerRegistrationItem,
    private val subscriptionExpiry: MutableState<String>,
    private val subscriptionAllowedSeats: MutableState<String>,
    private val subscriptionNotes: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(scaled(10.dp, scale)),
            horizontalAlignment = Alignment.Start
        ) {
            // The company name comes from the target and cannot be edited here.
            Text(target.companyName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // The placeholder only suggests a format. Whatever is typed, including an empty
            // string, is stored unchecked.
            OutlinedTextField(
                value = subscriptionExpiry.value,
                onValueChange = { subscriptionExpiry.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.admin_dealers_subscription_expiry_label)) },
                placeholder = { Text("2026-12-31") },
                singleLine = true
            )
            // Non-digit characters are stripped before the value is stored, so the state never
            // holds them. For example, pasting "1a2 " stores "12". The result can still be empty,
            // keep leading zeros such as "007", or be too long for an Int, so callers must handle
            // those cases.
            OutlinedTextField(
                value = subscriptionAllowedSeats.value,
                onValueChange = { subscriptionAllowedSeats.value = it.filter(Char::isDigit) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.admin_dealers_subscription_seats_label)) },
                singleLine = true
            )
            // Notes may span lines. The text length is unlimited, and minLines and maxLines only
            // bound the visible height between two and three lines.
            OutlinedTextField(
                value = subscriptionNotes.value,
                onValueChange = { subscriptionNotes.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.admin_dealers_subscription_notes_label)) },
                maxLines = 3,
                minLines = 2
            )
            // The hint uses muted, small text so it reads as guidance rather than input.
            Text(
                stringResource(R.string.admin_dealers_subscription_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

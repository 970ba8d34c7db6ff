/*
 * Shows a bottom sheet for contacting one dealer and hands the message to an outside app. The
 * sheet composes only while show is true and a context is present. The message is editable and
 * saved across recreation, keyed to the listing. Both buttons pass through the same openIntent
 * helper: it closes the sheet once an app has taken the intent, or it shows a toast and keeps the
 * sheet open when no app can handle it. Closing relies on the caller, which must turn show off
 * when onClose is called.
 */
package com.rentador.android.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rentador.android.R

/**
 * Bottom sheet for contacting a dealer about one listing: an editable message that starts from
 * the context's default wording, sent through WhatsApp, or a phone call. Without a usable phone
 * number both actions are disabled.
 */
@Composable
fun ContactDealerSheet(
    show: Boolean,
    onClose: () -> Unit,
    context: DealerMessageContext?,
) {
    // Returning early puts no sheet in the composition at all, so the sheet state and its
    // animation start fresh on each opening.
    if (!show || context == null) return
    // The Android context is needed both to start the dial or WhatsApp activity and to show the
    // toast.
    val androidContext = LocalContext.current
    // With skipPartiallyExpanded the sheet opens fully expanded and has no half-open resting
    // state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A new listing starts again from its default message.
    var message by rememberSaveable(context.messageId, context.type) { mutableStateOf(context.defaultMessage) }
    // A null phone disables both actions and shows the warning below. Otherwise both URIs insert
    // the value as it is, and only the dial URI puts a "+" in front of it.
    val phone = context.normalizedPhone
    // onClose runs only after startActivity returns. If no installed app handles the intent,
    // ActivityNotFoundException skips onClose, so the user keeps the sheet and their edited text,
    // and the toast reuses the phone-unavailable message.
    val openIntent: (Intent) -> Unit = { intent ->
        try {
            androidContext.startActivity(intent)
            onClose()
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(androidContext, R.string.offers_phone_unavailable, Toast.LENGTH_LONG).show()
        }
    }
    // A swipe down or a tap outside calls onClose directly. The caller must set show to false, or
    // the sheet stays composed.
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState) {
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(workingFeedDealerName(context.dealerName), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // A blank group name is left out rather than shown as an empty line.
            context.groupName.takeIf { it.isNotBlank() }?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Each keystroke writes to the saveable message state, and the WhatsApp button reads
            // that edited text.
            OutlinedTextField(
                value = message,
                onValueChange = { message = it },
                label = { Text(stringResource(R.string.contact_sheet_message)) },
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
            // The listing's original text is shown read-only for reference and is never sent.
            if (context.originalText.isNotBlank()) {
                Text(stringResource(R.string.contact_sheet_original_message), style = MaterialTheme.typography.labelLarge)
                Text(context.originalText, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (phone == null) {
                Text(stringResource(R.string.offers_phone_unavailable), color = MaterialTheme.colorScheme.error)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself. For example, a phone of 15551234567 becomes tel:+15551234567.
                OutlinedButton(
                    enabled = phone != null,
                    onClick = { openIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+$phone"))) },
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.contact_sheet_call)) }
                // Uri.encode percent-encodes the message so spaces and symbols cannot break the
                // query string. For example, "Hi & bye" is sent as text=Hi%20%26%20bye.
                Button(
                    enabled = phone != null,
                    onClick = {
                        openIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$phone?text=${Uri.encode(message)}")))
                    },
                    modifier = Modifier.weight(1f),
                ) { Text(stringResource(R.string.contact_sheet_send)) }
            }
        }
    }
}

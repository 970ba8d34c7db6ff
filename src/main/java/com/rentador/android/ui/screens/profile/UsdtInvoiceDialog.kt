/*
 * Shows an open USDT payment invoice in an AlertDialog and lets the user copy its details or hand
 * the payment URI to a wallet app. The dialog's one local state, copiedMessage, is shared with
 * UsdtInvoiceDialogContent and the copy actions, and its latest value is shown at the foot of the
 * scrollable column. rememberUsdtTimerLabel runs a coroutine keyed on expiresAt that rewrites a
 * countdown string every second until the expiry passes, and decodeDataUrlImage turns the QR data
 * URL into a bitmap once per URL. Optional invoice fields such as payload, address, network,
 * status and plan appear only when present and non-blank.
 */
package com.rentador.android.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.rentador.android.R
import com.rentador.android.billing.subscriptionDate
import com.rentador.android.data.model.BillingUsdtInvoiceData
import com.rentador.android.ui.theme.appMuted
import com.rentador.android.ui.theme.success
import java.time.Duration
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * The open USDT invoice: QR code and its payload, amount with the time left, address, network and
 * status. "Open wallet" hands the payload to a wallet app; without one the payload is copied.
 */
@Composable
internal fun UsdtInvoiceDialog(
    invoice: BillingUsdtInvoiceData,
    clipboardManager: ClipboardManager,
    context: Context,
    onDismiss: () -> Unit,
) {
    // Keyed on invoice.id so that switching to another invoice starts with no message; an empty
    // string means nothing is shown.
    val copiedMessage = remember(invoice.id) { mutableStateOf("") }
    // Handed on as the State object itself rather than its current string.
    val timerLabel = rememberUsdtTimerLabel(invoice.expiresAt, context)
    // Remembered per data URL, so the Base64 and bitmap decoding is not repeated on every
    // recomposition of the dialog.
    val qrBitmap = remember(invoice.qrImageDataUrl) { decodeDataUrlImage(invoice.qrImageDataUrl) }
    // A blank payload counts as absent, which hides both the payload text and the open-wallet
    // button.
    val payload = invoice.qrPayload?.takeIf { it.isNotBlank() }
    val currency = invoice.currency?.takeIf { it.isNotBlank() } ?: "USDT"
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.profile_usdt_invoice_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // When decoding yields null, the QR image is simply left out.
                qrBitmap?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = stringResource(R.string.profile_usdt_qr_content_description),
                        modifier = Modifier.size(200.dp),
                    )
                }
                payload?.let {
                    Text(
                        text = it,
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall,
                        color = appMuted,
                    )
                }
                BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                    // formatBillingAmount returning null makes the amount show as a dash; the same
                    // copiedMessage state object is passed in, so anything written to it there
                    // appears in the message line below.
                    val content = UsdtInvoiceDialogContent(
                        amountLabel = formatBillingAmount(invoice.amount, currency) ?: "—",
                        exactAmount = usdtExactAmount(invoice),
                        clipboardManager = clipboardManager,
                        copiedMessage = copiedMessage,
                        context = context,
                        timerLabel = timerLabel,
                    )
                    with(content) { Content() }
                }
                // The whole address block, label and copy card, is left out for a null or blank
                // address.
                invoice.toAddress?.takeIf { it.isNotBlank() }?.let { address ->
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(
                            text = stringResource(R.string.profile_usdt_address_label),
                            color = appMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Copying writes the clipboard first, then replaces any earlier message
                        // with the address-copied text.
                        UsdtValueCard(
                            value = address,
                            copyLabel = stringResource(R.string.profile_usdt_copy_address_button),
                            onCopy = {
                                clipboardManager.setText(AnnotatedString(address))
                                copiedMessage.value = context.getString(R.string.profile_usdt_address_copied)
                            },
                        )
                    }
                }
                invoice.network?.takeIf { it.isNotBlank() }?.let {
                    ProfileDetailLine(stringResource(R.string.profile_usdt_network_value), it)
                }
                invoice.status?.takeIf { it.isNotBlank() }?.let {
                    // The raw status string is shown through billingStatusText rather than as
                    // received.
                    ProfileDetailLine(stringResource(R.string.profile_usdt_status_value), billingStatusText(it))
                }
                invoice.planName?.takeIf { it.isNotBlank() }?.let {
                    ProfileDetailLine(stringResource(R.string.profile_plan_label), it)
                }
                // Lead and body are joined with a single space into one paragraph.
                Text(
                    text = stringResource(R.string.profile_usdt_warning_lead) + " " +
                        stringResource(R.string.profile_usdt_warning_body),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Only the latest message is visible, because each copy overwrites the previous
                // one; it stays until the dialog leaves composition or invoice.id changes.
                if (copiedMessage.value.isNotBlank()) {
                    Text(text = copiedMessage.value, color = success, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            if (payload != null) {
                TextButton(
                    onClick = {
                        val opened = runCatching {
                            // runCatching turns any exception from startActivity, such as no
                            // installed app handling the parsed URI, into opened = false.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payload)))
                        }.isSuccess
                        if (!opened) {
                            // The fallback puts the payload on the clipboard so it can be pasted
                            // into a wallet by hand.
                            clipboardManager.setText(AnnotatedString(payload))
                            copiedMessage.value = context.getString(R.string.profile_usdt_wallet_not_found_uri_copied)
                        }
                    },
                    content = openUsdtWalletButtonLabel,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = closeButtonLabel)
        },
    )
}

/** Time left until expiresAt, ticking each second; "" without a readable expiry. */
@Composable
private fun rememberUsdtTimerLabel(expiresAt: String?, context: Context): State<String> =
    produceState(initialValue = "", expiresAt) {
        // produceState restarts this block, cancelling the old loop, whenever expiresAt changes;
        // an unreadable expiry leaves the label at its initial empty string.
        val end = subscriptionDate(expiresAt) ?: return@produceState
        while (true) {
            // Whole seconds only, so with under one second remaining left is 0 and the invoice
            // already reads as expired.
            val left = Duration.between(Instant.now(), end).seconds
            // After the expired text is set the loop ends, so no further ticks run.
            if (left <= 0) {
                value = context.getString(R.string.profile_usdt_timer_expired)
                break
            }
            // For left = 3725: hours 1, minutes 125 / 60 = 2, seconds 5, giving "1:02:05".
            val hours = left / 3600
            val minutes = (left % 3600) / 60
            val seconds = left % 60
            // The hour field is dropped when zero, so left = 125 shows as "02:05".
            value = if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%02d:%02d", minutes, seconds)
            }
            // delay suspends the loop and is cancelled with the produceState coroutine when the
            // dialog leaves composition.
            delay(1_000)
        }
    }

/** Decodes a "data:image/...;base64,..." URL; null when it is absent or not an image. */
private fun decodeDataUrlImage(dataUrl: String?) = runCatching {
    // For "data:image/png;base64,ABC" this yields "ABC"; without a "base64," marker substringAfter
    // returns the empty default.
    val encoded = dataUrl?.takeIf { it.startsWith("data:image") }?.substringAfter("base64,", "")
    // Missing prefix, missing marker or nothing after the marker all return null here before any
    // decoding.
    if (encoded.isNullOrEmpty()) return@runCatching null
    // Malformed Base64 throws IllegalArgumentException, which runCatching and getOrNull turn into
    // null.
    val bytes = Base64.decode(encoded, Base64.DEFAULT)
    // BitmapFactory returns null when the bytes are not a decodable image, so the dialog skips the
    // QR picture in that case too.
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}.getOrNull()

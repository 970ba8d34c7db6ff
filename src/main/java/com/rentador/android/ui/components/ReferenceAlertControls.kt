/*
 * Compose UI for switching an alert on a reference on or off in one of two directions. It provides
 * a bell icon button, a mapper from error codes to text, a generic dialog shell, and a
 * confirmation dialog built on that shell. The direction is compared with the literal "requests",
 * and any other value is treated as offers. The bell and the confirmation share the same four-way
 * label choice, where active state decides whether a label describes enabling or disabling.
 * Callers own all state: active, busy and error come in as parameters, and every action goes back
 * out through callbacks.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.NotificationsNone
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.rentador.android.R
import com.rentador.android.ui.theme.action
import com.rentador.android.ui.theme.appMuted

/**
 * Draws a 48dp bell that is filled and tinted with action when active, and outlined and muted when
 * not. It is disabled while busy, so taps do nothing until the caller clears busy.
 */
@Composable
fun ReferenceAlertBell(
    reference: String,
    direction: String,
    active: Boolean,
    busy: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the exact string "requests" counts, so "offers", "Requests" and "" all fall through to
    // the offers labels.
    val requests = direction == "requests"
    // Active is tested first, so active with "requests" gives reference_alert_disable_requests and
    // inactive with "offers" gives reference_alert_offers.
    val stateLabel = stringResource(
        when {
            active && requests -> R.string.reference_alert_disable_requests
            active -> R.string.reference_alert_disable_offers
            requests -> R.string.reference_alert_requests
            else -> R.string.reference_alert_offers
        }
    )
    // The test tag joins direction and reference; for example, "offers" and "ABC" give
    // reference-alert-bell-offers-ABC. Tags stay distinct only while each direction and reference
    // pair appears once on screen.
    IconButton(
        onClick = onClick,
        enabled = !busy,
        modifier = modifier
            .size(48.dp)
            .testTag("reference-alert-bell-$direction-$reference")
    ) {
        // The content description joins the state label and the reference, so screen readers
        // announce both the action and the reference it applies to.
        Icon(
            imageVector = if (active) Icons.Filled.Notifications else Icons.Outlined.NotificationsNone,
            contentDescription = "$stateLabel: $reference",
            modifier = Modifier.size(20.dp),
            tint = if (active) action else appMuted
        )
    }
}

/**
 * Matching is exact and case-sensitive, so any unlisted code, including "limit" in lower case,
 * maps to the generic save-failed message. It calls stringResource, so it can only run during
 * composition.
 */
@Composable
fun referenceAlertErrorText(error: String): String = stringResource(
    when (error) {
        "LIMIT" -> R.string.reference_alert_limit
        "LOAD_FAILED" -> R.string.reference_alert_load_failed
        "CONFLICT" -> R.string.reference_alert_conflict
        "ACCESS" -> R.string.reference_alert_access
        "COUNTRIES" -> R.string.reference_alert_countries_error
        else -> R.string.reference_alert_save_failed
    }
)

@Composable
fun ReferenceAlertError(error: String?) {
    // Null, empty or whitespace-only errors render nothing, so callers can pass their raw error
    // state straight in.
    if (!error.isNullOrBlank()) {
        Text(
            text = referenceAlertErrorText(error),
            color = MaterialTheme.colorScheme.error,
            fontSize = 12.sp,
            modifier = Modifier.testTag("reference-alert-error")
        )
    }
}

/**
 * Lays out a header row with the title and an optional close button, then a divider, then a
 * scrolling column that hosts the caller's content with 12dp gaps. The close button, the back
 * button and an outside tap all end in onDismiss.
 */
@Composable
fun ReferenceAlertDialog(
    title: String,
    onDismiss: () -> Unit,
    showClose: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With usePlatformDefaultWidth turned off, the platform width rule no longer applies, and the
    // Surface's own width cap and margins decide the size.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Caps the dialog at 90% of the screen height; for example, an 800dp screen gives 720dp,
        // and taller content scrolls inside the body.
        val maxDialogHeight = (LocalConfiguration.current.screenHeightDp * 0.90f).dp
        // Padding comes first, so the 16dp margin sits outside the surface. The width then fills
        // what remains, up to 430dp.
        Surface(
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = 430.dp)
                .fillMaxWidth()
                .heightIn(max = maxDialogHeight),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface
        ) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 18.dp, end = 10.dp, top = 16.dp, bottom = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The weight gives the title all the width left over by the fixed 40dp close
                    // button, and long titles wrap to two lines at most.
                    Text(title, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, modifier = Modifier.weight(1f), maxLines = 2)
                    if (showClose) {
                        IconButton(onClick = onDismiss, modifier = Modifier.size(40.dp).testTag("reference-alert-close")) {
                            Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.alert_close))
                        }
                    }
                }
                HorizontalDivider()
                // Only the body scrolls, while the header stays fixed. imePadding adds the
                // keyboard's inset as padding, so the body's lower content can still be scrolled
                // into view when a keyboard is open.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .imePadding()
                        .padding(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                    content = content
                )
            }
        }
    }
}

/**
 * Builds on the dialog shell with the close icon hidden, so the user leaves through Cancel, the
 * back button or an outside tap. The title, note and accessibility label all follow the bell's
 * four-way choice.
 */
@Composable
fun ReferenceAlertConfirmation(
    reference: String,
    direction: String,
    active: Boolean,
    modelLabel: String? = null,
    busy: Boolean = false,
    error: String? = null,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onRetry: (() -> Unit)? = null
) {
    val delivery = stringResource(R.string.reference_alert_delivery_brief)
    val requests = direction == "requests"
    val title = stringResource(
        when {
            active && requests -> R.string.reference_alert_confirm_disable_requests
            active -> R.string.reference_alert_confirm_disable_offers
            requests -> R.string.reference_alert_confirm_requests
            else -> R.string.reference_alert_confirm_offers
        }
    )
    val description = stringResource(
        when {
            active && requests -> R.string.reference_alert_disable_requests_note
            active -> R.string.reference_alert_disable_offers_note
            requests -> R.string.reference_alert_enable_requests_note
            else -> R.string.reference_alert_enable_offers_note
        }
    )
    // Reuses the bell's labels and appends the reference, so the confirm button's accessibility
    // description matches the bell's content description, for example "<label>: ABC".
    val actionLabel = stringResource(
        when {
            active && requests -> R.string.reference_alert_disable_requests
            active -> R.string.reference_alert_disable_offers
            requests -> R.string.reference_alert_requests
            else -> R.string.reference_alert_offers
        }
    ) + ": $reference"
    ReferenceAlertDialog(title = title, onDismiss = onDismiss, showClose = false) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            Text(reference, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            if (!modelLabel.isNullOrBlank()) {
                Text(modelLabel, color = appMuted, fontSize = 12.sp)
            }
        }
        // The delivery text is appended, after a space, only when enabling. When disabling, the
        // note is shown alone.
        Text(description + if (!active) " $delivery" else "", color = appMuted, fontSize = 13.sp, lineHeight = 20.sp)
        ReferenceAlertError(error)
        // Retry appears only when an error is set and a retry callback was supplied.
        if (error != null && onRetry != null) {
            TextButton(onClick = onRetry) {
                Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
                Text(stringResource(R.string.try_again))
            }
        }
        // Confirm is disabled while busy, but Cancel below is never disabled, so the dialog can
        // always be dismissed during a pending request.
        Button(
            onClick = onConfirm,
            enabled = !busy,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .testTag("reference-alert-confirm")
                .semantics { contentDescription = actionLabel },
            shape = RoundedCornerShape(10.dp)
        ) {
            // The visible label is the plain Disable or Enable, while the semantics above give
            // screen readers the fuller action and the reference.
            if (active) Text(stringResource(R.string.disable)) else Text(stringResource(R.string.enable))
        }
        OutlinedButton(
            onClick = onDismiss,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .testTag("reference-alert-cancel"),
            shape = RoundedCornerShape(10.dp)
        ) {
            Text(stringResource(R.string.cancel), color = appMuted)
        }
    }
}

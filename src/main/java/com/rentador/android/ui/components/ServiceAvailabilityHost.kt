/*
 * Wraps the app's content so that, while the availability monitor reports an interruption, a
 * full-screen dialog covers it and cannot be dismissed, and lets screens below react when service
 * comes back. The host collects the monitor's state. While the state is interrupted and the
 * lifecycle is at least STARTED, it runs the monitor's watch loop next to a conflated channel that
 * turns Retry taps into `checkNow` calls. The state's `recoveryVersion` is published through a
 * composition local, and `ServiceRecoveryEffect` calls its callback once per increase.
 * `ServiceUnavailableScreen` only renders the state and forwards retry taps.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.rentador.android.R
import com.rentador.android.data.network.ServiceAvailabilityMonitor
import com.rentador.android.data.network.ServiceAvailabilityState
import com.rentador.android.data.network.ServiceInterruption
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Reads 0 outside any host. Being a static local, a new value invalidates the whole provided
 * subtree rather than only the readers.
 */
val LocalServiceRecoveryVersion = staticCompositionLocalOf { 0L }

/**
 * Calls `onRecovered` only when the published version rises above the one seen when this effect
 * first composed, so mounting a screen after a recovery does not fire it. Example: entering with
 * version 3 stores 3; when the host later publishes 4, the effect restarts, 4 > 3, it stores 4 and
 * calls the callback once. An equal or lower version is ignored.
 */
@Composable
fun ServiceRecoveryEffect(onRecovered: () -> Unit) {
    val recoveryVersion = LocalServiceRecoveryVersion.current
    val observedVersion = remember { mutableLongStateOf(recoveryVersion) }
    // The effect calls the latest lambda without restarting when the caller passes a new one on
    // recomposition.
    val currentOnRecovered by rememberUpdatedState(onRecovered)
    LaunchedEffect(recoveryVersion) {
        if (recoveryVersion > observedVersion.longValue) {
            observedVersion.longValue = recoveryVersion
            currentOnRecovered()
        }
    }
}

@Composable
fun ServiceAvailabilityHost(
    monitor: ServiceAvailabilityMonitor,
    content: @Composable () -> Unit,
) {
    val state by monitor.state.collectAsStateWithLifecycle()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val keyboardController = LocalSoftwareKeyboardController.current
    // Conflated, so several taps while a check runs collapse into at most one pending request.
    // `trySend` from the click handler never suspends.
    val retryRequests = remember { Channel<Unit>(Channel.CONFLATED) }
    val interrupted = state.interruption != null
    // Keyed on `interrupted`, so the effect restarts when an interruption begins or ends. When it
    // becomes false, the running coroutine is cancelled, stopping both the watch and the retry
    // loop.
    LaunchedEffect(monitor, lifecycle, interrupted) {
        if (interrupted) {
            keyboardController?.hide()
            // While started, serve retry requests and watch until the service comes back.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // When the lifecycle drops below STARTED, this scope is cancelled, stopping both
                // children, and it is started again on the next start.
                coroutineScope {
                    launch {
                        // Ends only when the channel is closed or the coroutine is cancelled.
                        for (ignored in retryRequests) {
                            monitor.checkNow()
                        }
                    }
                    monitor.watchUntilRecovered()
                }
            }
        }
    }
    // Closes the channel when the host leaves composition. A later `trySend` then returns a failed
    // result instead of delivering.
    DisposableEffect(retryRequests) {
        onDispose { retryRequests.close() }
    }
    // Content stays composed underneath the dialog, so its state survives the interruption.
    CompositionLocalProvider(LocalServiceRecoveryVersion provides state.recoveryVersion) {
        content()
    }
    if (interrupted) {
        // With an empty dismiss handler and back and outside taps disabled, the dialog goes away
        // only when the monitor's state clears the interruption. Turning off the platform default
        // width lets the screen fill the window.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            ),
        ) {
            // Retries go through the channel rather than calling the monitor directly, so they run
            // in the effect's lifecycle-bound coroutine.
            ServiceUnavailableScreen(
                state = state,
                onRetry = { retryRequests.trySend(Unit) },
            )
        }
    }
}

@Composable
fun ServiceUnavailableScreen(
    state: ServiceAvailabilityState,
    onRetry: () -> Unit,
) {
    // Any interruption other than `CONNECTION` gets the generic service-unavailable wording.
    val connectionProblem = state.interruption == ServiceInterruption.CONNECTION
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .testTag("service-unavailable"),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // The 430dp width cap, centred by the Box, keeps lines short on wide screens.
            // Safe-drawing padding is applied before the side padding so content clears system
            // bars, and scrolling covers short windows.
            Column(
                Modifier
                    .widthIn(max = 430.dp)
                    .fillMaxSize()
                    .safeDrawingPadding()
                    .padding(horizontal = 24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                WorkingFeedHeader(
                    title = stringResource(R.string.service_page_title),
                    initials = "",
                    onProfileClick = null,
                    modifier = Modifier.padding(vertical = 8.dp),
                )
                HorizontalDivider()
                Spacer(Modifier.height(64.dp))
                Text(
                    stringResource(
                        if (connectionProblem) R.string.service_connection_label else R.string.service_status_label,
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    stringResource(
                        if (connectionProblem) R.string.service_connection_title else R.string.service_unavailable_title,
                    ),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    stringResource(
                        if (connectionProblem) R.string.service_connection_body else R.string.service_unavailable_body,
                    ),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(28.dp))
                // Disabled while a check is in progress. Together with the conflated channel, this
                // keeps taps from piling up checks. The disabled colours keep a faded primary
                // tint.
                Button(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag("service-retry"),
                    enabled = !state.checking,
                    shape = MaterialTheme.shapes.small,
                    colors = ButtonDefaults.buttonColors(
                        disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.35f),
                        disabledContentColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f),
                    ),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 0.dp,
                    ),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
                ) {
                    // The label switches to the checking text for as long as the button is
                    // disabled.
                    Text(stringResource(if (state.checking) R.string.service_checking else R.string.common_retry))
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    stringResource(R.string.service_return_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(32.dp))
            }
        }
    }
}

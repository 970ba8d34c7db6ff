/*
 * Dismisses the working feed search when a press lands outside the focused search field, when a
 * drag starts from the given interaction source, or when the object is invoked directly. The
 * anchor modifier records the search field's layout and focus, the container modifier records the
 * surrounding layout and watches pointer downs, and each path calls the current callback held in a
 * shared State.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Dismisses the working feed search at most once, always calling the latest
 * dismissal callback.
 */
class WorkingFeedSearchDismissal internal constructor(
    private val onDismiss: State<() -> Unit>,
) {
    /**
     * Set by the first invoke and never reset; only invoke reads it.
     */
    private val consumed = AtomicBoolean()
    /**
     * Both coordinates stay null until their modifier is placed, and until then no press
     * dismisses.
     */
    private var anchor: LayoutCoordinates? = null
    private var container: LayoutCoordinates? = null
    private var hasFocus = false

    val anchorModifier: Modifier = Modifier
        .onGloballyPositioned { anchor = it }
        .onFocusChanged { hasFocus = it.hasFocus }

    val containerModifier: Modifier = Modifier
        .onGloballyPositioned { container = it }
        .pointerInput(this) {
            // Observe downs in the Initial pass without consuming them, so the tap
            // still reaches the children while a tap outside the focused search
            // field dismisses it.
            awaitEachGesture {
                // The Initial pass with requireUnconsumed false sees the down before children
                // handle it.
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                // Detached coordinates count as missing, so no dismissal happens.
                val rootCoordinates = container?.takeIf { it.isAttached }
                val searchCoordinates = anchor?.takeIf { it.isAttached }
                // For example, a down at (10, 500) in a container offset by (0, 100) maps to
                // window (10, 600), outside search bounds (0,0)-(400,80), so it dismisses.
                if (
                    hasFocus &&
                    rootCoordinates != null &&
                    searchCoordinates != null &&
                    !searchCoordinates.boundsInWindow().contains(
                        rootCoordinates.localToWindow(down.position),
                    )
                ) {
                    onDismiss.value.invoke()
                }
            }
        }

    operator fun invoke() {
        if (consumed.compareAndSet(false, true)) onDismiss.value()
    }
}

@Composable
fun rememberWorkingFeedSearchDismissal(
    source: InteractionSource? = null,
    onDismiss: () -> Unit,
): WorkingFeedSearchDismissal {
    // Lets the effect and the remembered instance call the newest lambda without restarting or
    // recreating them.
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    // A drag starting on the feed dismisses the search.
    LaunchedEffect(source) {
        // A null source collects nothing.
        source?.interactions?.collect { interaction ->
            if (interaction is DragInteraction.Start) currentOnDismiss.value()
        }
    }
    // Created once per call site, because it reads the callback through State.
    return remember {
        WorkingFeedSearchDismissal(currentOnDismiss)
    }
}

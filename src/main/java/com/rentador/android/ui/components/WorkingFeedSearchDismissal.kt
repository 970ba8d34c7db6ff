package com.rentador.android.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

internal class WorkingFeedSearchDismissal(
    private val onDismiss: State<() -> Unit>,
) {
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
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                // If either set of coordinates is missing or detached, the tap never dismisses.
                val rootCoordinates = container?.takeIf { it.isAttached }
                val searchCoordinates = anchor?.takeIf { it.isAttached }
                // The down position is local to the container, so it is mapped to window
                // coordinates before being tested against the search field's window bounds.
                if (
                    hasFocus &&
                    rootCoordinates != null &&
                    searchCoordinates != null &&
                    !searchCoordinates.boundsInWindow().contains(
                        rootCoordinates.localToWindow(down.position),
                    )
                ) {
                    // Reading the State at tap time runs the latest callback, because the
                    // pointerInput block is keyed on this instance and does not restart for a new
                    // lambda.
                    onDismiss.value.invoke()
                }
            }
        }
}

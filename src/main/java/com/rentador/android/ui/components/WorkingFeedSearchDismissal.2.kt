package com.rentador.android.ui.components

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Dismisses the working feed search at most once, always calling the latest
 * dismissal callback.
 */
class WorkingFeedSearchDismissal internal constructor(
    private val onDismiss: State<() -> Unit>,
) {
    private val consumed = AtomicBoolean()

    operator fun invoke() {
        // compareAndSet makes repeated or concurrent calls run the callback only once. The State
        // is read at call time, so the newest lambda runs.
        if (consumed.compareAndSet(false, true)) onDismiss.value()
    }
}

@Composable
fun rememberWorkingFeedSearchDismissal(
    source: InteractionSource? = null,
    onDismiss: () -> Unit,
): WorkingFeedSearchDismissal {
    // Lets the remembered dismissal and the running effect both see the newest callback without
    // being recreated or restarted.
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    // A drag starting on the feed dismisses the search.
    LaunchedEffect(source) {
        source?.interactions?.collect { interaction ->
            if (interaction is DragInteraction.Start) currentOnDismiss.value()
        }
    }
    // No keys, so one instance and its consumed flag last for this composition position.
    return remember {
        WorkingFeedSearchDismissal(currentOnDismiss)
    }
}

/*
 * Builds a full-screen filter dialog from a fixed frame around content supplied by the caller. The
 * frame has a title row with a close button, a scrollable middle section that runs the caller's
 * column content, and a pinned row with reset and apply buttons. The dialog never closes itself:
 * close and outside dismissal call onDismiss, while reset and apply only call their own callbacks,
 * so the caller decides whether either of them also closes it.
 */
package com.rentador.android.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Full-screen filter panel: a title bar with a close button, the caller's scrollable filter
 * content, and reset / apply actions at the bottom.
 */
@Composable
fun FullScreenFilterDialog(
    title: String,
    onDismiss: () -> Unit,
    resetLabel: String,
    onReset: () -> Unit,
    applyLabel: String,
    onApply: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Turning off usePlatformDefaultWidth lets the surface fill the whole screen instead of the
    // platform's narrower dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.surface,
        ) {
            // safeDrawingPadding keeps the title row and the action buttons clear of the status
            // bar, the navigation bar and display cutouts.
            Column(Modifier.fillMaxSize().safeDrawingPadding()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The title's weight of 1f takes the free width, which pushes the close button
                    // to the end of the row.
                    Text(
                        title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                    )
                    WorkingFeedCloseButton(onClick = onDismiss)
                }
                HorizontalDivider()
                // The weight of 1f gives the middle section all the height left between the two
                // dividers. Long filter content therefore scrolls inside it while the title row
                // and the buttons stay fixed.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = content,
                )
                HorizontalDivider()
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Equal weights split the bottom row into two halves of the same width for
                    // reset and apply.
                    OutlinedButton(onClick = onReset, modifier = Modifier.weight(1f)) { Text(resetLabel) }
                    Button(onClick = onApply, modifier = Modifier.weight(1f)) { Text(applyLabel) }
                }
            }
        }
    }
}

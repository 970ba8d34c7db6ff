/*
 * Renders the editor's action bar with a preview-audience button and a save button. The caller
 * owns every form field as a MutableState, and both click handlers read those values only when
 * tapped, so they use whatever the fields hold at that moment. Whether each button is enabled
 * comes from the loading and mutating flags on the ui state.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rentador.android.data.model.NotificationCampaign
import com.rentador.android.ui.util.scaled
import com.rentador.android.ui.viewmodels.AdminAnnouncementsUiState

@Composable
internal fun AnnouncementEditorSurface(
    state: AdminAnnouncementsUiState,
    scale: Float,
    initialCampaign: NotificationCampaign?,
    title: MutableState<String>,
    body: MutableState<String>,
    deepLink: MutableState<String>,
    selectedSegments: MutableState<List<String>>,
    deliveryMode: MutableState<String>,
    onPreviewAudience: (List<String>, String) -> Unit,
    onSubmit: (String, String, String?, List<String>, String) -> Unit,
) {
    Surface(shadowElevation = 6.dp.scaled(scale)) {
        // Both buttons take weight(1f), so they split the row's width evenly after the spacing.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp.scaled(scale)),
            horizontalArrangement = Arrangement.spacedBy(10.dp.scaled(scale)),
            verticalAlignment = Alignment.Top,
        ) {
            // Preview is disabled while a preview is loading or a mutation is running, so only one
            // of these can be started from here at a time.
            OutlinedButton(
                onClick = { onPreviewAudience(selectedSegments.value, deliveryMode.value) },
                modifier = Modifier.weight(1f),
                enabled = !state.isPreviewLoading && !state.isMutating,
            ) {
                PreviewAudienceButtonLabel(state = state, scale = scale)
            }
            // Save is blocked only by isMutating, so it stays enabled during a preview load. The
            // deep link is trimmed before the blank check, so " /x " is sent as "/x", while title
            // and body are sent untrimmed.
            Button(
                onClick = {
                    // A blank deep link is sent as null
                    onSubmit(
                        title.value,
                        body.value,
                        deepLink.value.trim().ifEmpty { null },
                        selectedSegments.value,
                        deliveryMode.value,
                    )
                },
                modifier = Modifier.weight(1f),
                enabled = !state.isMutating,
            ) {
                // initialCampaign reaches only the label; onSubmit never receives it.
                SaveButtonLabel(
                    state = state,
                    scale = scale,
                    initialCampaign = initialCampaign,
                )
            }
        }
    }
}

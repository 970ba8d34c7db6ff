/*
 * Opens a campaign for editing by clearing the status and preview through the given callbacks,
 * then placing the campaign in shared editor state.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.NotificationCampaign

internal class EditCampaignAction(
    private val onClearStatus: () -> Unit,
    private val onClearPreview: () -> Unit,
    private val campaign: NotificationCampaign,
    private val editorCampaign: MutableState<NotificationCampaign?>,
) : () -> Unit {
    override fun invoke() {
        onClearStatus()
        onClearPreview()
        // Written after both clears, so the editor state is the last thing this action changes.
        editorCampaign.value = campaign
    }
}

/*
 * Records a campaign as the pending send target in shared Compose state; the action itself sends
 * nothing.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.NotificationCampaign

internal class SendCampaignAction(
    private val campaign: NotificationCampaign,
    private val pendingSendCampaign: MutableState<NotificationCampaign?>,
) : () -> Unit {
    override fun invoke() {
        pendingSendCampaign.value = campaign
    }
}

/*
 * Records a campaign as the pending cancel target by writing it into shared Compose state; nothing
 * is cancelled by this action itself.
 */
package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.rentador.android.data.model.NotificationCampaign

internal class CancelCampaignAction(
    private val campaign: NotificationCampaign,
    private val pendingCancelCampaign: MutableState<NotificationCampaign?>,
) : () -> Unit {
    override fun invoke() {
        pendingCancelCampaign.value = campaign
    }
}

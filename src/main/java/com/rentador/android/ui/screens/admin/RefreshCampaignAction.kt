/*
 * Action that requests a refresh of one campaign, passing only its id to the callback.
 */
package com.rentador.android.ui.screens.admin

import com.rentador.android.data.model.NotificationCampaign

internal class RefreshCampaignAction(
    private val onRefreshCampaign: (String) -> Unit,
    private val campaign: NotificationCampaign,
) : () -> Unit {
    override fun invoke() {
        onRefreshCampaign(campaign.id)
    }
}

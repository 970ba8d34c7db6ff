package com.rentador.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rentador.android.ui.screens.offers.DealerProfileScreen

/**
 * Shows the opened dealer profile in place of the tab content. Leaving the dealer profile, by back
 * or by its profile button, closes it and the tab content shows again.
 */
@Composable
internal fun DealerProfileHost(
    openedDealerProfile: DealerProfileNavState?,
    onOpenedDealerProfileChange: (DealerProfileNavState?) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    if (openedDealerProfile == null) {
        Box(modifier = modifier) { content() }
    } else {
        DealerProfileScreen(
            dealerName = openedDealerProfile.dealerName,
            dealerJid = openedDealerProfile.dealerJid,
            dealerPhone = openedDealerProfile.dealerPhone,
            onBack = { onOpenedDealerProfileChange(null) },
            onProfileClick = { onOpenedDealerProfileChange(null) },
            modifier = modifier,
        )
    }
}

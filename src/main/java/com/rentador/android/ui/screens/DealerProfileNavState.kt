/*
 * Holds what a dealer-profile screen needs, built from either a sale offer or a search offer, plus
 * the tab it was opened from.
 */
package com.rentador.android.ui.screens

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer

internal enum class MainTab { ANALYTICS, SEARCH, OFFERS, PROFILE, ADMIN }

internal data class DealerProfileNavState(
    val dealerName: String,
    val dealerJid: String?,
    val dealerPhone: String?,
    val sourceTab: MainTab,
) {
    /**
     * A blank dealerJid becomes null, so consumers need to check only for null. The phone is taken
     * as is from resolvedDealerPhone, and sourceTab is OFFERS or SEARCH depending on the factory
     * used.
     */
    companion object {
        fun fromOffer(offer: SaleOffer): DealerProfileNavState =
            DealerProfileNavState(
                dealerName = offer.dealerName,
                dealerJid = offer.dealerJid.takeIf { it.isNotBlank() },
                dealerPhone = offer.resolvedDealerPhone,
                sourceTab = MainTab.OFFERS,
            )

        fun fromSearchOffer(offer: SearchOffer): DealerProfileNavState =
            DealerProfileNavState(
                dealerName = offer.dealerName,
                dealerJid = offer.dealerJid.takeIf { it.isNotBlank() },
                dealerPhone = offer.resolvedDealerPhone,
                sourceTab = MainTab.SEARCH,
            )
    }
}

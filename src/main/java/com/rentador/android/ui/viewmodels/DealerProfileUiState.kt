package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer

/**
 * Screen state for a dealer profile; every field has a default, so DealerProfileUiState() is a
 * valid empty start. Offers and requests page independently, each with its own cursor, has-more
 * flag, and separate first-load and load-more flags.
 */
data class DealerProfileUiState(
    val dealerName: String = "",
    val dealerJid: String? = null,
    val dealerPhone: String? = null,
    val activeTab: DealerProfileTab = DealerProfileTab.OFFERS,
    val offers: List<SaleOffer> = emptyList(),
    val offersTotal: Int? = null,
    val offersHasMore: Boolean = false,
    val offersNextCursor: String? = null,
    val isLoadingOffers: Boolean = false,
    val isLoadingMoreOffers: Boolean = false,
    val requests: List<SearchOffer> = emptyList(),
    val requestsHasMore: Boolean = false,
    val requestsNextCursor: String? = null,
    val isLoadingRequests: Boolean = false,
    val isLoadingMoreRequests: Boolean = false,
    val error: String? = null,
    val subscriptionBlocked: Boolean = false,
    val subscriptionGuardMessage: String? = null,
    val notice: String? = null,
    val noticeRes: Int? = null,
    val mismatchPendingOfferIds: Set<String> = emptySet(),
    val mismatchMarkedOfferIds: Set<String> = emptySet(),
    val reference: String = "",
    val condition: String? = null,
    val itemsPerPage: Int = 24
)

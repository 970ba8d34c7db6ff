/*
 * Holds the immutable state of a dealer profile screen with two cursor-paged lists, offers and
 * requests, each tracking its next cursor, whether more pages exist, and separate loading flags
 * for the first page and for later pages.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.SaleOffer
import com.rentador.android.data.model.SearchOffer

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
    val errorMessage: String? = null,
    val subscriptionBlocked: Boolean = false,
    val subscriptionMessage: String? = null,
    val infoMessage: String? = null,
    val noticeMessageResId: Int? = null,
    val mismatchPendingOfferIds: Set<String> = emptySet(),
    val mismatchMarkedOfferIds: Set<String> = emptySet(),
    val reference: String = "",
    val condition: String? = null,
    val itemsPerPage: Int = 24
) {
    /**
     * These body properties are set once from the constructor values, so every copy() recomputes
     * them, but they are left out of equals, hashCode, toString and copy.
     */
    val error: String? = errorMessage
    val subscriptionGuardMessage: String? = subscriptionMessage
    val notice: String? = infoMessage
    val noticeRes: Int? = noticeMessageResId
}

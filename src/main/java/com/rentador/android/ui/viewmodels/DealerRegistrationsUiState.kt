/*
 * Holds the dealer registrations screen state as one immutable value: the paged, filtered list,
 * separate loading flags and results for the channel, known-channel and audit panels, and one-shot
 * messages.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.DealerAuditEventItem
import com.rentador.android.data.model.DealerRegistrationItem
import com.rentador.android.data.model.DealerWhatsappChannelItem
import com.rentador.android.data.model.KnownWhatsappChannelItem

data class DealerRegistrationsUiState(
    val isLoading: Boolean = false,
    val items: List<DealerRegistrationItem> = emptyList(),
    val total: Int = 0,
    val limit: Int = 25,
    val offset: Int = 0,
    val status: String = "all",
    val searchQuery: String = "",
    val lastSeenFilter: String = "all",
    val channelLoading: Boolean = false,
    val channelDealerId: String? = null,
    val channelItems: List<DealerWhatsappChannelItem> = emptyList(),
    val channelError: String? = null,
    val knownChannelsLoading: Boolean = false,
    val knownChannelItems: List<KnownWhatsappChannelItem> = emptyList(),
    val knownChannelsError: String? = null,
    val auditLoading: Boolean = false,
    val auditDealerId: String? = null,
    val auditEvents: List<DealerAuditEventItem> = emptyList(),
    val errorMessage: String? = null,
    val successMessage: String? = null,
    val passwordResetDelivery: DealerPasswordResetDelivery? = null
) {
    /**
     * Set when the instance is built, so each copy() recomputes it from the new errorMessage.
     */
    val error: String? = errorMessage

    /**
     * Counts rows loaded through this page: with offset 25, 25 items and total 60, 25 + 25 = 50 <
     * 60, so more remain.
     */
    val hasMore: Boolean
        get() = (offset + items.size) < total
}

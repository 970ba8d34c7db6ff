/*
 * Immutable screen state for admin notification campaigns. It holds paging fields (limit, offset,
 * total) over the loaded items and a status filter that defaults to "all". List, preview and form
 * each get their own loading flag and message fields.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.NotificationCampaign
import com.rentador.android.data.model.NotificationCampaignPreview

/**
 * UI state for admin notification campaigns.
 */
data class AdminAnnouncementsUiState(
    val isLoading: Boolean = false,
    val isPreviewLoading: Boolean = false,
    val isMutating: Boolean = false,
    val items: List<NotificationCampaign> = emptyList(),
    val total: Int = 0,
    val limit: Int = 20,
    val offset: Int = 0,
    val status: String = "all",
    val preview: NotificationCampaignPreview? = null,
    val previewError: String? = null,
    val formError: String? = null,
    val formSuccessMessage: String? = null,
    val error: String? = null,
    val successMessage: String? = null
) {
    /**
     * True while offset plus loaded items is below total; e.g. offset 40, 5 items, total 45 gives
     * 45 < 45, so false.
     */
    val hasMore: Boolean
        get() = offset + items.size < total
}

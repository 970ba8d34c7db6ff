/*
 * Holds the dealer reports screen's loading, failed and more flags, an optional dealerKey and its
 * DealerReportItem list.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.DealerReportItem

data class AdminDealerReportsState(
    val loading: Boolean = false,
    val failed: Boolean = false,
    val dealerKey: String? = null,
    val items: List<DealerReportItem> = emptyList(),
    val more: Boolean = false
)

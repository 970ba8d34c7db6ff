/*
 * State for the admin log screen: entries, a level filter that defaults to "all", error text and
 * paging fields.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.LogEntry

data class AdminLogsUiState(
    val isLoading: Boolean = false,
    val logs: List<LogEntry> = emptyList(),
    val level: String = "all",
    val error: String? = null,
    val total: Int = 0,
    val offset: Int = 0,
    val hasMore: Boolean = false
)

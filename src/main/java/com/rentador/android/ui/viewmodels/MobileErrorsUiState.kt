/*
 * One snapshot of the error list screen: loaded errors, paging counters, loading flag and message.
 */
package com.rentador.android.ui.viewmodels

import com.rentador.android.data.model.MobileError

data class MobileErrorsUiState(
    val isLoading: Boolean = false,
    val errors: List<MobileError> = emptyList(),
    val total: Int = 0,
    val offset: Int = 0,
    val hasMore: Boolean = false,
    val error: String? = null
)

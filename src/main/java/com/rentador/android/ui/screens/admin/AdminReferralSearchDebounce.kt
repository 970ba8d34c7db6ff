package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState

import com.rentador.android.ui.viewmodels.AdminReferralUiState

import kotlinx.coroutines.delay

// Applies the trimmed query once typing has paused, unless it already matches the current search.
internal suspend fun debounceAdminReferralSearch(
    state: AdminReferralUiState,
    onSearchChange: (String) -> Unit,
    referralSearchQuery: MutableState<String>,
) {
    // If the field already matches the applied search, the function returns without waiting.
    if (referralSearchQuery.value.trim() == state.searchQuery) {
        return
    }
    delay(700L)
    // The text is read again after the pause so the latest input is used. It may have been typed
    // back to the current search.
    val normalized = referralSearchQuery.value.trim()
    if (normalized != state.searchQuery) {
        onSearchChange(normalized)
    }
}

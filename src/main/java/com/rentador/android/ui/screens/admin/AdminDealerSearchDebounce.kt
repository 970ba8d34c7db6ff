package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.rentador.android.ui.viewmodels.DealerRegistrationsUiState
import kotlinx.coroutines.delay

// Waits for typing to settle, then reports the trimmed query if it still differs.
internal suspend fun adminDealerSearchDebounce(
    state: DealerRegistrationsUiState,
    onSearchChange: (String) -> Unit,
    dealerSearchQuery: MutableState<String>
) {
    // No wait when the field differs from the applied query only by whitespace.
    if (dealerSearchQuery.value.trim() == state.searchQuery) {
        return
    }
    delay(1_100L)
    // Re-read after the delay, since typing may have continued meanwhile.
    val trimmed = dealerSearchQuery.value.trim()
    if (trimmed != state.searchQuery) {
        onSearchChange(trimmed)
    }
}

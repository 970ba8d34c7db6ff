package com.rentador.android.ui.screens.admin

import androidx.compose.runtime.MutableState
import com.rentador.android.ui.viewmodels.AdminDealerAccessLeadsUiState
import kotlinx.coroutines.delay

// Commits the trimmed query only after typing has paused and it still differs.
internal suspend fun debounceLeadSearch(
  state: AdminDealerAccessLeadsUiState,
  onSearchChange: (String) -> Unit,
  leadSearchQuery: MutableState<String>
) {
  // Returns without waiting when the text already matches the committed query.
  if (leadSearchQuery.value.trim() == state.searchQuery) {
    return
  }
  delay(900L)
  // Re-read after the 900 ms pause so the latest text is sent.
  val committed = leadSearchQuery.value.trim()
  if (committed != state.searchQuery) {
    onSearchChange(committed)
  }
}

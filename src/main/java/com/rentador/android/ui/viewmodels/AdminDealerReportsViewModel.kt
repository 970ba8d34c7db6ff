/*
 * Loads a dealer's reports page by page into a state flow that the UI observes. `open` resets the
 * state for a new key and forces a first page. `load` fetches from 0 or, when loading more, from
 * the stored offset, and merges the results by id. Each call cancels the previous job.
 */
package com.rentador.android.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.network.ApiService
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AdminDealerReportsViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {

    private val state = MutableStateFlow(AdminDealerReportsState())
    val uiState: StateFlow<AdminDealerReportsState> = state.asStateFlow()
    private var job: Job? = null
    private var offset = 0

    fun open(key: String) {
        job?.cancel()
        state.value = AdminDealerReportsState(dealerKey = key)
        load(force = true)
    }

    fun load(force: Boolean = false, loadMore: Boolean = false) {
        val current = state.value
        // Without force, this skips while a request is running, and it skips a plain refresh once
        // items exist; a load-more call still goes ahead.
        if (!force && (current.loading || !loadMore && current.items.isNotEmpty())) return
        job?.cancel()
        val requested = if (loadMore) offset else 0
        state.value = current.copy(loading = true, failed = false)
        job = viewModelScope.launch {
            try {
                val res = api.getDealerReports(current.dealerKey, offset = requested)
                check(res.success)
                // The offset only moves on success. For example, a request at 20 that returns 10
                // rows gives 30, so with a total of 35 `more` stays true.
                offset = requested + res.data.size
                val merged = (if (loadMore) current.items else emptyList()) + res.data
                state.value = current.copy(
                    loading = false,
                    failed = false,
                    items = merged.distinctBy { it.id },
                    more = res.data.isNotEmpty() && offset < res.total
                )
            } catch (e: CancellationException) {
                // Rethrown so that a cancelled job is not marked as failed.
                throw e
            } catch (e: Exception) {
                state.value = current.copy(loading = false, failed = true)
            }
        }
    }
}

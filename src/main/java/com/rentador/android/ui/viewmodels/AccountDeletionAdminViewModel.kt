/*
 * Holds the admin list of account-deletion requests as Compose state, loads it in pages, and moves
 * one request forward a step at a time. Both load and process share the busy flag, so only one
 * request runs at a time, and both clear and set error the same way.
 */
package com.rentador.android.ui.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rentador.android.data.model.AccountDeletionItem
import com.rentador.android.data.network.ApiService

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.launch

class AccountDeletionAdminViewModel @Inject constructor(
    private val api: ApiService
) : ViewModel() {
    var items by mutableStateOf(emptyList<AccountDeletionItem>())
        private set
    var total by mutableStateOf(0)
        private set
    var busy by mutableStateOf(false)
        private set
    var error by mutableStateOf<Int?>(null)
        private set

    fun load(more: Boolean = false) {
        // A call made while another request is still running is dropped, not queued.
        if (busy) return
        busy = true
        error = null
        viewModelScope.launch {
            try {
                // The offset is the number of items already held. For example, with 20 loaded, the
                // next page starts at 20.
                val response = api.getAccountDeletions(if (more) items.size else 0)
                check(response.success)
                // distinctBy keeps the first copy of each id, so rows that appear on two pages are
                // shown once.
                items = if (more) (items + response.data).distinctBy { it.id } else response.data
                total = response.total
            } catch (exception: Exception) {
                // Cancellation is rethrown so that it is not reported as an error.
                if (exception is CancellationException) throw exception
                error = deletionFailure(exception)
            } finally {
                busy = false
            }
        }
    }

    fun loadMore() = load(more = true)

    fun process(item: AccountDeletionItem) {
        val userId = item.userId
        // Items that have no userId are ignored.
        if (busy || userId == null) return
        busy = true
        error = null
        viewModelScope.launch {
            try {
                // A "pending" item gets "begin", and any other status gets "complete".
                val action = if (item.status == "pending") "begin" else "complete"
                val response = api.processAccountDeletion(userId, item.id, action)
                check(response.success)
                // The list is fetched again with no offset and replaces items, which drops any
                // pages appended before.
                val refreshed = api.getAccountDeletions()
                check(refreshed.success)
                items = refreshed.data
                total = refreshed.total
            } catch (exception: Exception) {
                if (exception is CancellationException) throw exception
                error = deletionFailure(exception)
            } finally {
                busy = false
            }
        }
    }
}

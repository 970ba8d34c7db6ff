/*
 * Holds the account-deletion screen's Compose state and sends every server call through one
 * guarded runner. load, submit and cancel each give run a suspend call that returns an
 * AccountDeletionResponse. run sets loading, clears error and launches on viewModelScope. A good
 * response is stored in item and sets loaded, and a failure becomes a string resource id through
 * deletionFailure.
 */
package com.rentador.android.ui.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rentador.android.data.model.AccountDeletionAction
import com.rentador.android.data.model.AccountDeletionItem
import com.rentador.android.data.model.AccountDeletionRequest
import com.rentador.android.data.model.AccountDeletionResponse
import com.rentador.android.data.network.ApiService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class AccountDeletionViewModel @Inject constructor(
    private val api: ApiService,
) : ViewModel() {
    var item by mutableStateOf<AccountDeletionItem?>(null)
        private set

    var loading by mutableStateOf(false)
        private set

    var loaded by mutableStateOf(false)
        private set

    var error by mutableStateOf<Int?>(null)
        private set

    fun load() = run { api.getAccountDeletion() }

    fun submit(
        password: String,
        reason: String,
        confirmed: Boolean,
    ) = run { api.requestAccountDeletion(AccountDeletionRequest(password, reason, confirmed)) }

    /**
     * Needs an item from an earlier load or submit, and does nothing without one.
     */
    fun cancel() {
        val id = item?.id ?: return
        run { api.cancelAccountDeletion(AccountDeletionAction(id)) }
    }

    // Runs one request at a time; a successful response replaces the item, a failure maps to an error string resource.
    private fun run(action: suspend () -> AccountDeletionResponse) {
        // A call made while another is in flight is dropped, not queued.
        if (loading) {
            return
        }
        loading = true
        // Clears the previous message so it is not shown during the retry.
        error = null
        viewModelScope.launch {
            try {
                val response = action()
                // A reply that reaches here with success false throws a plain
                // IllegalStateException, which carries no HTTP body, so it maps to the generic
                // account_deletion_failed message.
                if (!response.success) {
                    throw IllegalStateException("Check failed.")
                }
                item = response.data
                // Never reset, so it stays true after later failures.
                loaded = true
            } catch (cancelled: CancellationException) {
                // Rethrown so that cancelling viewModelScope ends the coroutine instead of showing
                // an error.
                throw cancelled
            } catch (failure: Exception) {
                error = deletionFailure(failure)
            } finally {
                loading = false
            }
        }
    }
}

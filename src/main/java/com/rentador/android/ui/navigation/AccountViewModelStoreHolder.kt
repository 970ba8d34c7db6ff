package com.rentador.android.ui.navigation

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel

/**
 * Holds the account-scope ViewModel store. A new account identity clears and
 * replaces the store; no account store is reused.
 */
class AccountViewModelStoreHolder : ViewModel() {
    private var identity: Long? = null
    private var owner: AccountViewModelStoreOwner? = null

    fun ownerFor(
        sessionIdentity: Long?,
        parent: HasDefaultViewModelProviderFactory,
    ): AccountViewModelStoreOwner? {
        // Any identity change, including to or from null, clears the previous account's ViewModels
        // before a new store can be made.
        if (identity != sessionIdentity) {
            owner?.viewModelStore?.clear()
            owner = null
            identity = sessionIdentity
        }
        if (sessionIdentity == null) return null
        // A reused store is rebound on every call so it follows the current parent.
        return (owner ?: AccountViewModelStoreOwner(parent).also { owner = it }).also { current ->
            current.rebind(parent)
        }
    }

    override fun onCleared() {
        owner?.viewModelStore?.clear()
    }
}

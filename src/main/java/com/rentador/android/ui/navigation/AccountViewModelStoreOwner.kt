/*
 * Gives account-scoped ViewModels their own store while using the factory and creation extras of a
 * host; rebind swaps in a new host's factory and extras without touching the store, so ViewModels
 * already created stay alive.
 */
package com.rentador.android.ui.navigation

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Account-scope ViewModel store. ViewModels are created through the host's
 * default factory and creation extras, which can be rebound to a new host.
 */
class AccountViewModelStoreOwner(
    parent: HasDefaultViewModelProviderFactory,
) : ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    /**
     * Created once per owner and kept across rebind, so its ViewModels live until clear is called
     * on it.
     */
    override val viewModelStore: ViewModelStore = ViewModelStore()

    private var factory: ViewModelProvider.Factory = parent.defaultViewModelProviderFactory
    private var creationExtras: CreationExtras = parent.defaultViewModelCreationExtras

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = factory

    override val defaultViewModelCreationExtras: CreationExtras
        get() = creationExtras

    fun rebind(parent: HasDefaultViewModelProviderFactory) {
        factory = parent.defaultViewModelProviderFactory
        creationExtras = parent.defaultViewModelCreationExtras
    }
}

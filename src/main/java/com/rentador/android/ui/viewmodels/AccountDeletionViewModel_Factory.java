/*
 * Creates AccountDeletionViewModel for Dagger from one ApiService provider. get reads the provider
 * and passes the result to newInstance, whose constructor call makes each get return a new view
 * model. create is the static way to wrap a provider in this factory.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountDeletionViewModel_Factory implements Factory<AccountDeletionViewModel> {
  private final Provider<ApiService> apiProvider;

  public AccountDeletionViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AccountDeletionViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static AccountDeletionViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new AccountDeletionViewModel_Factory(apiProvider);
  }

  public static AccountDeletionViewModel newInstance(ApiService api) {
    return new AccountDeletionViewModel(api);
  }
}

/*
 * Creates AccountDeletionAdminViewModel for Dagger from a single ApiService provider. get reads
 * the provider and passes the result to newInstance, which calls the constructor, so each get
 * returns a new view model. create wraps a given provider in a new factory.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountDeletionAdminViewModel_Factory implements Factory<AccountDeletionAdminViewModel> {
  private final Provider<ApiService> apiProvider;

  public AccountDeletionAdminViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AccountDeletionAdminViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static AccountDeletionAdminViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new AccountDeletionAdminViewModel_Factory(apiProvider);
  }

  public static AccountDeletionAdminViewModel newInstance(ApiService api) {
    return new AccountDeletionAdminViewModel(api);
  }
}

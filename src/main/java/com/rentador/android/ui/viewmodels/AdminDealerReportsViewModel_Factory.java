/*
 * Creates AdminDealerReportsViewModel for Dagger from one ApiService provider. get reads the
 * provider and passes the value to newInstance, which calls the constructor, so each get gives a
 * new view model. The static create wraps a provider in a new factory.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminDealerReportsViewModel_Factory implements Factory<AdminDealerReportsViewModel> {
  private final Provider<ApiService> apiProvider;

  public AdminDealerReportsViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AdminDealerReportsViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static AdminDealerReportsViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new AdminDealerReportsViewModel_Factory(apiProvider);
  }

  public static AdminDealerReportsViewModel newInstance(ApiService api) {
    return new AdminDealerReportsViewModel(api);
  }
}

/*
 * Builds DashboardViewModel for Dagger from a single ApiService provider. get() reads the provider
 * on each call and hands the result to newInstance, so every call returns a new view model.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  public DashboardViewModel_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public DashboardViewModel get() {
    return newInstance(apiServiceProvider.get());
  }

  public static DashboardViewModel_Factory create(Provider<ApiService> apiServiceProvider) {
    return new DashboardViewModel_Factory(apiServiceProvider);
  }

  /**
   * Gives a direct constructor path when the ApiService is already at hand.
   */
  public static DashboardViewModel newInstance(ApiService apiService) {
    return new DashboardViewModel(apiService);
  }
}

/*
 * Builds DealerReportViewModel for Dagger from one ApiService provider. The provider is read on
 * each get() call and passed to newInstance, giving a new view model every time.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DealerReportViewModel_Factory implements Factory<DealerReportViewModel> {
  private final Provider<ApiService> apiProvider;

  public DealerReportViewModel_Factory(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public DealerReportViewModel get() {
    return newInstance(apiProvider.get());
  }

  public static DealerReportViewModel_Factory create(Provider<ApiService> apiProvider) {
    return new DealerReportViewModel_Factory(apiProvider);
  }

  /**
   * This method is used by get() and can also be called directly when an ApiService is already
   * held.
   */
  public static DealerReportViewModel newInstance(ApiService api) {
    return new DealerReportViewModel(api);
  }
}

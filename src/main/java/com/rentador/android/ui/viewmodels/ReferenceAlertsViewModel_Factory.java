package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReferenceAlertsViewModel_Factory implements Factory<ReferenceAlertsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public ReferenceAlertsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ReferenceAlertsViewModel get() {
    // Builds a new view model on every call, pulling each dependency from its provider; whether
    // those are shared depends on the providers.
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  public static ReferenceAlertsViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new ReferenceAlertsViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  /**
   * Skips the providers, so callers must supply both dependencies directly.
   */
  public static ReferenceAlertsViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    return new ReferenceAlertsViewModel(apiService, authRepository);
  }
}

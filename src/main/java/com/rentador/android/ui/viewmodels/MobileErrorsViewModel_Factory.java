/*
 * Produces MobileErrorsViewModel objects for Dagger from two providers, one for ApiService and one
 * for AuthRepository. Nothing is fetched when the factory is built. get() reads each provider once
 * per call and forwards both values to newInstance, so each call gives a fresh view model.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileErrorsViewModel_Factory implements Factory<MobileErrorsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public MobileErrorsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public MobileErrorsViewModel get() {
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  public static MobileErrorsViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new MobileErrorsViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  /**
   * Takes the two dependencies in the same order as the view model constructor.
   */
  public static MobileErrorsViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    return new MobileErrorsViewModel(apiService, authRepository);
  }
}

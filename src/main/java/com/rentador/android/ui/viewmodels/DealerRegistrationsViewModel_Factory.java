/*
 * Creates DealerRegistrationsViewModel objects for Dagger from providers of an ApiService and an
 * AuthRepository. The constructor only keeps the providers. Each get() call reads both providers
 * and passes the values to newInstance, so every call yields a separate view model.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DealerRegistrationsViewModel_Factory implements Factory<DealerRegistrationsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DealerRegistrationsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DealerRegistrationsViewModel get() {
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  /**
   * This is a static twin of the public constructor and wraps the same two providers without
   * reading them.
   */
  public static DealerRegistrationsViewModel_Factory create(
      Provider<ApiService> apiServiceProvider, Provider<AuthRepository> authRepositoryProvider) {
    return new DealerRegistrationsViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  public static DealerRegistrationsViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    // The arguments are positional: the API service first, then the repository, matching the view
    // model constructor.
    return new DealerRegistrationsViewModel(apiService, authRepository);
  }
}

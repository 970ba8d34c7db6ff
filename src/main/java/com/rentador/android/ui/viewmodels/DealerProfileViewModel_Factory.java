/*
 * Creates DealerProfileViewModel objects for Dagger from an ApiService provider and an
 * AuthRepository provider. The providers are stored at construction and read only inside get().
 * get() fetches one value from each provider and passes them to newInstance; create offers the
 * same setup as a static method.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DealerProfileViewModel_Factory implements Factory<DealerProfileViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DealerProfileViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DealerProfileViewModel get() {
    // The argument order must match the constructor: the API service first, the repository second.
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  public static DealerProfileViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DealerProfileViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  public static DealerProfileViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    return new DealerProfileViewModel(apiService, authRepository);
  }
}

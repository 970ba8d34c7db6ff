/*
 * Creates AdminDealerAccessLeadsViewModel for Dagger from an ApiService provider and an
 * AuthRepository provider. get reads each provider once, ApiService first, and passes both values
 * to newInstance. newInstance calls the constructor, so each get returns a new view model. The
 * static create builds this factory from the two providers.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminDealerAccessLeadsViewModel_Factory implements Factory<AdminDealerAccessLeadsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public AdminDealerAccessLeadsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AdminDealerAccessLeadsViewModel get() {
    // The providers are read on every call and their results are not kept. The argument order must
    // follow the view model constructor: ApiService, then AuthRepository.
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  public static AdminDealerAccessLeadsViewModel_Factory create(
      Provider<ApiService> apiServiceProvider, Provider<AuthRepository> authRepositoryProvider) {
    return new AdminDealerAccessLeadsViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  public static AdminDealerAccessLeadsViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    return new AdminDealerAccessLeadsViewModel(apiService, authRepository);
  }
}

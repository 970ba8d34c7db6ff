/*
 * Creates OffersViewModel objects for Dagger from three providers: ApiService, AuthRepository and
 * RecentSearchRepository. The factory stores only the providers, so building it fetches nothing.
 * Each get() call reads all three providers in the order the constructor expects and passes the
 * values to newInstance, returning a new view model every time. create is a static route to the
 * same factory.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;
import com.rentador.android.data.repository.RecentSearchRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OffersViewModel_Factory implements Factory<OffersViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<RecentSearchRepository> recentSearchRepositoryProvider;

  public OffersViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.recentSearchRepositoryProvider = recentSearchRepositoryProvider;
  }

  @Override
  public OffersViewModel get() {
    // If any provider throws, no view model is built and the exception reaches the caller.
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get(), recentSearchRepositoryProvider.get());
  }

  public static OffersViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider) {
    return new OffersViewModel_Factory(apiServiceProvider, authRepositoryProvider, recentSearchRepositoryProvider);
  }

  /**
   * The parameter order is API service, auth repository, then recent-search repository.
   */
  public static OffersViewModel newInstance(ApiService apiService, AuthRepository authRepository,
      RecentSearchRepository recentSearchRepository) {
    return new OffersViewModel(apiService, authRepository, recentSearchRepository);
  }
}

/*
 * Builds SearchViewModel objects for Dagger using providers of ApiService, AuthRepository and
 * RecentSearchRepository. Construction only saves the providers. get() reads each provider on
 * every call and forwards the three values to newInstance, so callers get a separate view model
 * per call. The static create method and the public constructor set up the same factory, and
 * newInstance can also be called with dependencies already in hand.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;
import com.rentador.android.data.repository.RecentSearchRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<RecentSearchRepository> recentSearchRepositoryProvider;

  public SearchViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.recentSearchRepositoryProvider = recentSearchRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get(), recentSearchRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider) {
    return new SearchViewModel_Factory(apiServiceProvider, authRepositoryProvider, recentSearchRepositoryProvider);
  }

  /**
   * The parameters follow the SearchViewModel constructor order: API service, auth repository,
   * then recent-search repository.
   */
  public static SearchViewModel newInstance(ApiService apiService, AuthRepository authRepository,
      RecentSearchRepository recentSearchRepository) {
    return new SearchViewModel(apiService, authRepository, recentSearchRepository);
  }
}

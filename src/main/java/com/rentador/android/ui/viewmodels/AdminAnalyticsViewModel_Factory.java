/*
 * Creates AdminAnalyticsViewModel for Dagger from an ApiService provider and an AuthRepository
 * provider. get reads both, ApiService first, and passes them to newInstance, which calls the
 * constructor, so each get yields a new view model. create builds the factory from the two
 * providers.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminAnalyticsViewModel_Factory implements Factory<AdminAnalyticsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public AdminAnalyticsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AdminAnalyticsViewModel get() {
    // Both providers are asked on every call; the factory caches nothing. The argument order must
    // match the view model constructor, with ApiService before AuthRepository.
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  public static AdminAnalyticsViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new AdminAnalyticsViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  public static AdminAnalyticsViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    return new AdminAnalyticsViewModel(apiService, authRepository);
  }
}

/*
 * Assembles an AuthRepository from five collaborators: the main API service, the token manager,
 * the notification endpoint manager, the token refresher and the recent-search repository. The
 * providers are kept as fields and resolved only inside get(), so constructing the factory creates
 * none of the dependencies. create() and the constructor are equivalent entry points. newInstance
 * lets a caller that already holds all five objects skip the providers.
 */
package com.rentador.android.data.repository;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.network.TokenRefresher;
import com.rentador.android.notifications.NotificationEndpointManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<NotificationEndpointManager> notificationEndpointManagerProvider;

  private final Provider<TokenRefresher> tokenRefresherProvider;

  private final Provider<RecentSearchRepository> recentSearchRepositoryProvider;

  public AuthRepository_Factory(Provider<ApiService> apiServiceProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<NotificationEndpointManager> notificationEndpointManagerProvider,
      Provider<TokenRefresher> tokenRefresherProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.notificationEndpointManagerProvider = notificationEndpointManagerProvider;
    this.tokenRefresherProvider = tokenRefresherProvider;
    this.recentSearchRepositoryProvider = recentSearchRepositoryProvider;
  }

  @Override
  public AuthRepository get() {
    // Each call asks every provider again and builds a fresh AuthRepository. Whether the token
    // manager or refresher is shared with other objects depends on what those providers return,
    // not on this factory.
    return newInstance(apiServiceProvider.get(), tokenManagerProvider.get(), notificationEndpointManagerProvider.get(), tokenRefresherProvider.get(), recentSearchRepositoryProvider.get());
  }

  public static AuthRepository_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<NotificationEndpointManager> notificationEndpointManagerProvider,
      Provider<TokenRefresher> tokenRefresherProvider,
      Provider<RecentSearchRepository> recentSearchRepositoryProvider) {
    return new AuthRepository_Factory(apiServiceProvider, tokenManagerProvider, notificationEndpointManagerProvider, tokenRefresherProvider, recentSearchRepositoryProvider);
  }

  /**
   * The parameters are passed to the AuthRepository constructor by position, so their order here
   * must match that constructor exactly.
   */
  public static AuthRepository newInstance(ApiService apiService, TokenManager tokenManager,
      NotificationEndpointManager notificationEndpointManager, TokenRefresher tokenRefresher,
      RecentSearchRepository recentSearchRepository) {
    return new AuthRepository(apiService, tokenManager, notificationEndpointManager, tokenRefresher, recentSearchRepository);
  }
}

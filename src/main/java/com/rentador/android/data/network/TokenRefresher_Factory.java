/*
 * Builds a TokenRefresher from a refresh API service and a token manager, both taken from injected
 * providers. The factory only stores the providers, and the dependencies are fetched when get()
 * runs. Each call to get() goes through newInstance, which calls the constructor, so the caller
 * gets a new TokenRefresher every time unless it caches one.
 */
package com.rentador.android.data.network;

import com.rentador.android.data.repository.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenRefresher_Factory implements Factory<TokenRefresher> {
  private final Provider<RefreshApiService> refreshApiServiceProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public TokenRefresher_Factory(Provider<RefreshApiService> refreshApiServiceProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.refreshApiServiceProvider = refreshApiServiceProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public TokenRefresher get() {
    // The providers are queried in argument order: the service first, then the token manager.
    return newInstance(refreshApiServiceProvider.get(), tokenManagerProvider.get());
  }

  public static TokenRefresher_Factory create(
      Provider<RefreshApiService> refreshApiServiceProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new TokenRefresher_Factory(refreshApiServiceProvider, tokenManagerProvider);
  }

  public static TokenRefresher newInstance(RefreshApiService refreshApiService,
      TokenManager tokenManager) {
    return new TokenRefresher(refreshApiService, tokenManager);
  }
}

/*
 * Builds NotificationEndpointManager instances for Dagger from three providers: Context,
 * ApiService and TokenManager. get pulls one value from each provider and passes them to the
 * static newInstance, which calls the constructor. So every get on this factory makes a new
 * manager, and create is the static way to build the factory itself.
 */
package com.rentador.android.notifications;

import android.content.Context;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationEndpointManager_Factory implements Factory<NotificationEndpointManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public NotificationEndpointManager_Factory(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<TokenManager> tokenManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public NotificationEndpointManager get() {
    // Each provider is read once per call, in the constructor's argument order. This factory keeps
    // no instance between calls.
    return newInstance(contextProvider.get(), apiServiceProvider.get(), tokenManagerProvider.get());
  }

  public static NotificationEndpointManager_Factory create(Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider, Provider<TokenManager> tokenManagerProvider) {
    return new NotificationEndpointManager_Factory(contextProvider, apiServiceProvider, tokenManagerProvider);
  }

  public static NotificationEndpointManager newInstance(Context context, ApiService apiService,
      TokenManager tokenManager) {
    return new NotificationEndpointManager(context, apiService, tokenManager);
  }
}

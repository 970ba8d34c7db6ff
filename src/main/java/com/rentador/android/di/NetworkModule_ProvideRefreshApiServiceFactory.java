/*
 * Provides the RefreshApiService by passing the service-availability interceptor to
 * NetworkModule's provideRefreshApiService. Its only input is the interceptor, so
 * TokenRefresher_Factory, which takes this service, does not depend on the OkHttpClient produced
 * by NetworkModule_ProvideOkHttpClientFactory.
 */
package com.rentador.android.di;

import com.rentador.android.data.network.RefreshApiService;
import com.rentador.android.data.network.ServiceAvailabilityInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideRefreshApiServiceFactory implements Factory<RefreshApiService> {
  private final Provider<ServiceAvailabilityInterceptor> serviceAvailabilityInterceptorProvider;

  public NetworkModule_ProvideRefreshApiServiceFactory(
      Provider<ServiceAvailabilityInterceptor> serviceAvailabilityInterceptorProvider) {
    this.serviceAvailabilityInterceptorProvider = serviceAvailabilityInterceptorProvider;
  }

  @Override
  public RefreshApiService get() {
    // The interceptor is fetched from its provider on every get().
    return provideRefreshApiService(serviceAvailabilityInterceptorProvider.get());
  }

  public static NetworkModule_ProvideRefreshApiServiceFactory create(
      Provider<ServiceAvailabilityInterceptor> serviceAvailabilityInterceptorProvider) {
    return new NetworkModule_ProvideRefreshApiServiceFactory(serviceAvailabilityInterceptorProvider);
  }

  public static RefreshApiService provideRefreshApiService(
      ServiceAvailabilityInterceptor serviceAvailabilityInterceptor) {
    // A null from the module method becomes a NullPointerException here instead of being passed on
    // to TokenRefresher.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshApiService(serviceAvailabilityInterceptor));
  }
}

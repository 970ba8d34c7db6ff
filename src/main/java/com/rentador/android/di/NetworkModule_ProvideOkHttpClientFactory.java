/*
 * Supplies the OkHttpClient by handing a token manager, a session manager, a token refresher and
 * the service-availability interceptor to NetworkModule's provideOkHttpClient. The four providers
 * are held unresolved until get(), which fetches one value from each and delegates to the static
 * provideOkHttpClient. The refresher is built from RefreshApiService, and the factory for that
 * service takes only the interceptor, not this client.
 */
package com.rentador.android.di;

import com.rentador.android.data.network.ServiceAvailabilityInterceptor;
import com.rentador.android.data.network.TokenRefresher;
import com.rentador.android.data.repository.TokenManager;
import com.rentador.android.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  private final Provider<TokenRefresher> tokenRefresherProvider;

  private final Provider<ServiceAvailabilityInterceptor> serviceAvailabilityInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(Provider<TokenManager> tokenManagerProvider,
      Provider<SessionManager> sessionManagerProvider,
      Provider<TokenRefresher> tokenRefresherProvider,
      Provider<ServiceAvailabilityInterceptor> serviceAvailabilityInterceptorProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.tokenRefresherProvider = tokenRefresherProvider;
    this.serviceAvailabilityInterceptorProvider = serviceAvailabilityInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get() calls the module method again, so whether a caller receives a new or a reused
    // client is decided by provideOkHttpClient.
    return provideOkHttpClient(tokenManagerProvider.get(), sessionManagerProvider.get(), tokenRefresherProvider.get(), serviceAvailabilityInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<TokenManager> tokenManagerProvider, Provider<SessionManager> sessionManagerProvider,
      Provider<TokenRefresher> tokenRefresherProvider,
      Provider<ServiceAvailabilityInterceptor> serviceAvailabilityInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(tokenManagerProvider, sessionManagerProvider, tokenRefresherProvider, serviceAvailabilityInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(TokenManager tokenManager,
      SessionManager sessionManager, TokenRefresher tokenRefresher,
      ServiceAvailabilityInterceptor serviceAvailabilityInterceptor) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers of this factory never receive a null client.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(tokenManager, sessionManager, tokenRefresher, serviceAvailabilityInterceptor));
  }
}

/*
 * Provides the Retrofit instance by combining the OkHttpClient and the token manager through
 * NetworkModule's provideRetrofit. Each get() reads the client provider first and the token
 * manager provider second, and then delegates. TokenManager is also an input to the client, so
 * both receive the same object only if their providers return the same one.
 */
package com.rentador.android.di;

import com.rentador.android.data.repository.TokenManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public NetworkModule_ProvideRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(okHttpClientProvider.get(), tokenManagerProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<TokenManager> tokenManagerProvider) {
    return new NetworkModule_ProvideRetrofitFactory(okHttpClientProvider, tokenManagerProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okHttpClient, TokenManager tokenManager) {
    // Fails with a NullPointerException if provideRetrofit returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(okHttpClient, tokenManager));
  }
}

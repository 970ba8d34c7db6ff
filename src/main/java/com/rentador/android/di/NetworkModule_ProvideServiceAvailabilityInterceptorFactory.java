/*
 * Provides the ServiceAvailabilityInterceptor from a ServiceAvailabilityMonitor and an Android
 * Context through NetworkModule's provideServiceAvailabilityInterceptor. The interceptor is an
 * input to both the OkHttpClient factory and the RefreshApiService factory. Repeated get() calls
 * run the module method again each time, so any sharing of one interceptor between those two
 * depends on the providers that wrap this factory.
 */
package com.rentador.android.di;

import android.content.Context;

import com.rentador.android.data.network.ServiceAvailabilityInterceptor;
import com.rentador.android.data.network.ServiceAvailabilityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideServiceAvailabilityInterceptorFactory implements Factory<ServiceAvailabilityInterceptor> {
  private final Provider<ServiceAvailabilityMonitor> monitorProvider;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideServiceAvailabilityInterceptorFactory(
      Provider<ServiceAvailabilityMonitor> monitorProvider, Provider<Context> contextProvider) {
    this.monitorProvider = monitorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ServiceAvailabilityInterceptor get() {
    // The monitor is resolved before the context, in the same order as the module method's
    // parameters.
    return provideServiceAvailabilityInterceptor(monitorProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvideServiceAvailabilityInterceptorFactory create(
      Provider<ServiceAvailabilityMonitor> monitorProvider, Provider<Context> contextProvider) {
    return new NetworkModule_ProvideServiceAvailabilityInterceptorFactory(monitorProvider, contextProvider);
  }

  public static ServiceAvailabilityInterceptor provideServiceAvailabilityInterceptor(
      ServiceAvailabilityMonitor monitor, Context context) {
    // A null interceptor from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideServiceAvailabilityInterceptor(monitor, context));
  }
}

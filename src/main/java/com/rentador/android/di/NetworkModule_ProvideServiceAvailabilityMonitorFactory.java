/*
 * Provides the ServiceAvailabilityMonitor, which needs no inputs. The factory therefore keeps no
 * state, and a single shared factory object serves every caller.
 */
package com.rentador.android.di;

import com.rentador.android.data.network.ServiceAvailabilityMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideServiceAvailabilityMonitorFactory implements Factory<ServiceAvailabilityMonitor> {
  @Override
  public ServiceAvailabilityMonitor get() {
    return provideServiceAvailabilityMonitor();
  }

  public static NetworkModule_ProvideServiceAvailabilityMonitorFactory create() {
    // InstanceHolder is initialized on the first call to create(), which gives lazy, thread-safe
    // creation of that single factory under JVM class-initialization rules.
    return InstanceHolder.INSTANCE;
  }

  public static ServiceAvailabilityMonitor provideServiceAvailabilityMonitor() {
    // The module is still called on every request, and a null result throws a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideServiceAvailabilityMonitor());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideServiceAvailabilityMonitorFactory INSTANCE = new NetworkModule_ProvideServiceAvailabilityMonitorFactory();
  }
}

/*
 * Sets the serviceAvailabilityMonitor field of an already constructed MainActivity from a Dagger
 * Provider of ServiceAvailabilityMonitor. The provider is stored once, at construction or through
 * create. Each injectMembers call fetches a value and routes it through the static
 * injectServiceAvailabilityMonitor, which does the assignment.
 */
package com.rentador.android.ui;

import com.rentador.android.data.network.ServiceAvailabilityMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ServiceAvailabilityMonitor> serviceAvailabilityMonitorProvider;

  public MainActivity_MembersInjector(
      Provider<ServiceAvailabilityMonitor> serviceAvailabilityMonitorProvider) {
    this.serviceAvailabilityMonitorProvider = serviceAvailabilityMonitorProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ServiceAvailabilityMonitor> serviceAvailabilityMonitorProvider) {
    return new MainActivity_MembersInjector(serviceAvailabilityMonitorProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectServiceAvailabilityMonitor(instance, serviceAvailabilityMonitorProvider.get());
  }

  public static void injectServiceAvailabilityMonitor(MainActivity instance,
      ServiceAvailabilityMonitor serviceAvailabilityMonitor) {
    // This is a direct field write, so the field cannot be private, and injecting twice replaces
    // the earlier monitor.
    instance.serviceAvailabilityMonitor = serviceAvailabilityMonitor;
  }
}

/*
 * Fills WatchSourceApplication's notificationEndpointManager field. The create method wraps a
 * provider, and injectMembers asks that provider for an instance and assigns it through the static
 * helper.
 */
package com.rentador.android;

import com.rentador.android.notifications.NotificationEndpointManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class WatchSourceApplication_MembersInjector implements MembersInjector<WatchSourceApplication> {
  // Queried on every injectMembers call, so the provider's own scoping decides whether instances
  // are shared.
  private final Provider<NotificationEndpointManager> notificationEndpointManagerProvider;

  public WatchSourceApplication_MembersInjector(
      Provider<NotificationEndpointManager> notificationEndpointManagerProvider) {
    this.notificationEndpointManagerProvider = notificationEndpointManagerProvider;
  }

  public static MembersInjector<WatchSourceApplication> create(
      Provider<NotificationEndpointManager> notificationEndpointManagerProvider) {
    return new WatchSourceApplication_MembersInjector(notificationEndpointManagerProvider);
  }

  @Override
  public void injectMembers(WatchSourceApplication instance) {
    injectNotificationEndpointManager(instance, notificationEndpointManagerProvider.get());
  }

  // Static so component code can assign the field directly, without a provider; it writes whatever
  // value it receives.
  public static void injectNotificationEndpointManager(WatchSourceApplication instance,
      NotificationEndpointManager notificationEndpointManager) {
    instance.notificationEndpointManager = notificationEndpointManager;
  }
}

/*
 * Fills the notificationEndpointManager field of an existing AppFirebaseMessagingService with a
 * NotificationEndpointManager taken from a Dagger Provider. The constructor or create stores the
 * provider once. Each injectMembers call asks the provider for a value and hands it to the static
 * injectNotificationEndpointManager, which does the plain field write.
 */
package com.rentador.android.notifications;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppFirebaseMessagingService_MembersInjector implements MembersInjector<AppFirebaseMessagingService> {
  private final Provider<NotificationEndpointManager> notificationEndpointManagerProvider;

  public AppFirebaseMessagingService_MembersInjector(
      Provider<NotificationEndpointManager> notificationEndpointManagerProvider) {
    this.notificationEndpointManagerProvider = notificationEndpointManagerProvider;
  }

  public static MembersInjector<AppFirebaseMessagingService> create(
      Provider<NotificationEndpointManager> notificationEndpointManagerProvider) {
    return new AppFirebaseMessagingService_MembersInjector(notificationEndpointManagerProvider);
  }

  @Override
  public void injectMembers(AppFirebaseMessagingService instance) {
    injectNotificationEndpointManager(instance, notificationEndpointManagerProvider.get());
  }

  public static void injectNotificationEndpointManager(AppFirebaseMessagingService instance,
      NotificationEndpointManager notificationEndpointManager) {
    // The write reaches the field directly from another class in the same package, so the field
    // cannot be private. A second injection replaces the earlier manager.
    instance.notificationEndpointManager = notificationEndpointManager;
  }
}

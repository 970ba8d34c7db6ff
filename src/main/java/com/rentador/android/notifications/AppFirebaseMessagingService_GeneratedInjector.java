package com.rentador.android.notifications;

/**
 * Entry point through which Hilt injects the members of {@link AppFirebaseMessagingService}.
 */
public interface AppFirebaseMessagingService_GeneratedInjector {
  /**
   * Assigns the service's injected members, here its notification endpoint manager.
   */
  void injectAppFirebaseMessagingService(AppFirebaseMessagingService appFirebaseMessagingService);
}

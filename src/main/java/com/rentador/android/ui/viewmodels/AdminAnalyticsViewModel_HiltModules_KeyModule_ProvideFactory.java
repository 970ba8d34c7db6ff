/*
 * Serves KeyModule's constant true through Dagger's Factory of Boolean. The one instance sits in
 * InstanceHolder, initialised on first access, so each create returns the same object. get
 * forwards to provide, which delegates to KeyModule.provide.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class AdminAnalyticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminAnalyticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminAnalyticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AdminAnalyticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminAnalyticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes KeyModule's constant marker for AdminReferralViewModel as a Boolean factory shared
 * across callers.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class AdminReferralViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminReferralViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static route to the same value as get, without needing the factory instance.
   */
  public static boolean provide() {
    return AdminReferralViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AdminReferralViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminReferralViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

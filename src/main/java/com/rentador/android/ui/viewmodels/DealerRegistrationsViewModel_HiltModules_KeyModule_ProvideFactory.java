/*
 * Wraps KeyModule.provide() from DealerRegistrationsViewModel_HiltModules in a Dagger
 * Factory<Boolean>. Both get() and the static provide() return true.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class DealerRegistrationsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns the same holder instance on every call; the factory has no fields, so one shared
   * instance serves every caller.
   */
  public static DealerRegistrationsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DealerRegistrationsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DealerRegistrationsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DealerRegistrationsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the boolean flag from DealerProfileViewModel_HiltModules.KeyModule as a Dagger factory.
 * create() always returns one shared instance, and get() boxes the result of KeyModule.provide().
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class DealerProfileViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DealerProfileViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DealerProfileViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised on first access to INSTANCE, so the single factory is built
   * lazily and only once.
   */
  private static final class InstanceHolder {
    private static final DealerProfileViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DealerProfileViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

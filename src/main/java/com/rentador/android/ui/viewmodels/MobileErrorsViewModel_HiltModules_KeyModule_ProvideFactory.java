/*
 * Provides the true flag declared in MobileErrorsViewModel_HiltModules.KeyModule as a Dagger
 * factory. Every create() call returns the same lazily built instance.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class MobileErrorsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MobileErrorsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MobileErrorsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This is a lazy holder: INSTANCE is made when create() first touches this class.
   */
  private static final class InstanceHolder {
    private static final MobileErrorsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MobileErrorsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes KeyModule's constant true through a Dagger Factory of Boolean. The only instance is held
 * in InstanceHolder, created when that holder is first touched, so create returns the same object
 * each time. get returns provide, which delegates to KeyModule.provide.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class AdminDealerAccessLeadsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminDealerAccessLeadsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminDealerAccessLeadsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AdminDealerAccessLeadsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminDealerAccessLeadsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

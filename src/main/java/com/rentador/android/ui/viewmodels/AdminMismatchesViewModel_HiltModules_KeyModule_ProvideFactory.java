/*
 * Serves the true marker registered for AdminMismatchesViewModel, with KeyModule.provide as the
 * single source of the value.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class AdminMismatchesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminMismatchesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminMismatchesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder class delays creating the factory until create is first called, and class
   * initialization makes that happen exactly once.
   */
  private static final class InstanceHolder {
    private static final AdminMismatchesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminMismatchesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

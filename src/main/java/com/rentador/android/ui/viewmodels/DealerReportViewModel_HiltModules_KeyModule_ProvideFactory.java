/*
 * Exposes the constant from DealerReportViewModel_HiltModules.KeyModule as a Dagger
 * Factory<Boolean>, held as one lazily created instance.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class DealerReportViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide() into a Boolean to satisfy the Factory interface.
    return provide();
  }

  public static DealerReportViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DealerReportViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DealerReportViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DealerReportViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

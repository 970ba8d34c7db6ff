/*
 * Wraps KeyModule's constant true as a Dagger Factory of Boolean. The single instance is held in
 * InstanceHolder, which is loaded on first access, so create always hands back the same object.
 * get returns provide, which delegates to KeyModule.provide.
 */
package com.rentador.android.ui.viewmodels;

import dagger.internal.Factory;

public final class AccountDeletionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AccountDeletionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccountDeletionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AccountDeletionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountDeletionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

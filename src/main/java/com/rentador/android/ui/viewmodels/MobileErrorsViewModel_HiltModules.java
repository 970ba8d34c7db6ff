/*
 * Adds MobileErrorsViewModel under its class key to two Dagger maps, one mapping to the view model
 * typed as ViewModel and one mapping to true.
 */
package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MobileErrorsViewModel_HiltModules {
  private MobileErrorsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MobileErrorsViewModel.class)
    public abstract ViewModel binds(MobileErrorsViewModel vm);
  }

  /**
   * A static provider module, never instantiated, that contributes the flag entry.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MobileErrorsViewModel.class)
    public static boolean provide() {

      return true;
    }
  }
}

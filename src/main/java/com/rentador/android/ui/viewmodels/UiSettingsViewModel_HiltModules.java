/*
 * Registers UiSettingsViewModel in two Dagger maps under its class key: the view model itself,
 * bound as a ViewModel, and a true flag.
 */
package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UiSettingsViewModel_HiltModules {
  /**
   * The private constructor is there because the outer class only groups the two modules and is
   * never instantiated.
   */
  private UiSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UiSettingsViewModel.class)
    public abstract ViewModel binds(UiSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UiSettingsViewModel.class)
    public static boolean provide() {

      return true;
    }
  }
}

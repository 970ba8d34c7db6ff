/*
 * Registers DealerProfileViewModel under its class key in two Dagger maps, one holding the view
 * model as a ViewModel and one holding a true flag.
 */
package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DealerProfileViewModel_HiltModules {
  private DealerProfileViewModel_HiltModules() {
  }

  /**
   * The class is abstract with a private constructor because it only declares a binding and is
   * never instantiated.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DealerProfileViewModel.class)
    public abstract ViewModel binds(DealerProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DealerProfileViewModel.class)
    public static boolean provide() {

      return true;
    }
  }
}

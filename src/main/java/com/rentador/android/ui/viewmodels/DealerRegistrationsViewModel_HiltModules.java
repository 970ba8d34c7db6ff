/*
 * Puts DealerRegistrationsViewModel into two Dagger maps keyed by its class: the view model itself
 * as a ViewModel, and a constant true marker.
 */
package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DealerRegistrationsViewModel_HiltModules {
  private DealerRegistrationsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This binding has no body; the map value is the DealerRegistrationsViewModel that Dagger
     * builds, upcast to ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DealerRegistrationsViewModel.class)
    public abstract ViewModel binds(DealerRegistrationsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DealerRegistrationsViewModel.class)
    public static boolean provide() {

      return true;
    }
  }
}

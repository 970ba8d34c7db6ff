/*
 * Registers DealerReportViewModel under its class key in two Dagger maps: BindsModule maps the key
 * to the view model as a ViewModel, and KeyModule maps it to true.
 */
package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DealerReportViewModel_HiltModules {
  private DealerReportViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DealerReportViewModel.class)
    public abstract ViewModel binds(DealerReportViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DealerReportViewModel.class)
    public static boolean provide() {

      // The value never changes, so the entry's key is what identifies the view model.
      return true;
    }
  }
}

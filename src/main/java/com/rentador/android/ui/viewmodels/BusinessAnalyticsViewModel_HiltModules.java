package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BusinessAnalyticsViewModel_HiltModules {
  private BusinessAnalyticsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds this view model to the multibound ViewModel map under a lazy class key, so its class
     * loads only on lookup.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BusinessAnalyticsViewModel.class)
    public abstract ViewModel binds(BusinessAnalyticsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BusinessAnalyticsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

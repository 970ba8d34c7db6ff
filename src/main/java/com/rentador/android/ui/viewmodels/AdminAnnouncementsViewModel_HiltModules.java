/*
 * Registers AdminAnnouncementsViewModel under its lazy class key in two Dagger multibound maps.
 * BindsModule maps it as a ViewModel, and KeyModule maps the same key to the constant true. The
 * outer class and both modules have private constructors, so they only carry bindings.
 */
package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminAnnouncementsViewModel_HiltModules {
  private AdminAnnouncementsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdminAnnouncementsViewModel.class)
    public abstract ViewModel binds(AdminAnnouncementsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdminAnnouncementsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

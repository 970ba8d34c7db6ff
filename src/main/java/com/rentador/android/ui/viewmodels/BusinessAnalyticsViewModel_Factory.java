package com.rentador.android.ui.viewmodels;

import androidx.lifecycle.SavedStateHandle;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BusinessAnalyticsViewModel_Factory implements Factory<BusinessAnalyticsViewModel> {
  private final Provider<ApiService> apiProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<SavedStateHandle> savedProvider;

  public BusinessAnalyticsViewModel_Factory(Provider<ApiService> apiProvider,
      Provider<AuthRepository> authProvider, Provider<SavedStateHandle> savedProvider) {
    this.apiProvider = apiProvider;
    this.authProvider = authProvider;
    this.savedProvider = savedProvider;
  }

  @Override
  public BusinessAnalyticsViewModel get() {
    // Builds a new view model on every call, pulling each dependency from its provider; the saved
    // state handle is the one of the view model being created.
    return newInstance(apiProvider.get(), authProvider.get(), savedProvider.get());
  }

  public static BusinessAnalyticsViewModel_Factory create(Provider<ApiService> apiProvider,
      Provider<AuthRepository> authProvider, Provider<SavedStateHandle> savedProvider) {
    return new BusinessAnalyticsViewModel_Factory(apiProvider, authProvider, savedProvider);
  }

  /**
   * Skips the providers, so callers must supply all three dependencies directly.
   */
  public static BusinessAnalyticsViewModel newInstance(ApiService api, AuthRepository auth,
      SavedStateHandle saved) {
    return new BusinessAnalyticsViewModel(api, auth, saved);
  }
}

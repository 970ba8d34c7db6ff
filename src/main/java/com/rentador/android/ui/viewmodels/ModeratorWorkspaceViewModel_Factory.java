package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ModeratorWorkspaceViewModel_Factory implements Factory<ModeratorWorkspaceViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public ModeratorWorkspaceViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ModeratorWorkspaceViewModel get() {
    // Builds a new view model on every call, pulling each dependency from its provider; whether
    // those are shared depends on the providers.
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  public static ModeratorWorkspaceViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new ModeratorWorkspaceViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  /**
   * Skips the providers, so callers must supply both dependencies directly.
   */
  public static ModeratorWorkspaceViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    return new ModeratorWorkspaceViewModel(apiService, authRepository);
  }
}

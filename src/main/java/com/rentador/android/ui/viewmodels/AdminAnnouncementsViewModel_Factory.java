/*
 * Creates AdminAnnouncementsViewModel for Dagger from two providers, one for ApiService and one
 * for AuthRepository. Each get takes a fresh value from both, ApiService first, and passes them to
 * newInstance. newInstance invokes the constructor, so every get returns a new view model. create
 * is the static entry that builds the factory.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.network.ApiService;
import com.rentador.android.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminAnnouncementsViewModel_Factory implements Factory<AdminAnnouncementsViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public AdminAnnouncementsViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AdminAnnouncementsViewModel get() {
    // Provider values are fetched anew on each call rather than stored, so this factory holds only
    // the providers. They are passed in the constructor's parameter order.
    return newInstance(apiServiceProvider.get(), authRepositoryProvider.get());
  }

  public static AdminAnnouncementsViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new AdminAnnouncementsViewModel_Factory(apiServiceProvider, authRepositoryProvider);
  }

  public static AdminAnnouncementsViewModel newInstance(ApiService apiService,
      AuthRepository authRepository) {
    return new AdminAnnouncementsViewModel(apiService, authRepository);
  }
}

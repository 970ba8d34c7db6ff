/*
 * Builds AppUpdateViewModel from an AndroidReleaseUpdateRepository and a Context, storing a
 * provider for each and resolving both on every get.
 */
package com.rentador.android.ui.viewmodels;

import android.content.Context;

import com.rentador.android.updates.AndroidReleaseUpdateRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppUpdateViewModel_Factory implements Factory<AppUpdateViewModel> {
  private final Provider<AndroidReleaseUpdateRepository> repositoryProvider;

  /**
   * Named for the application context, but the factory passes along whatever Context the provider
   * returns.
   */
  private final Provider<Context> appContextProvider;

  public AppUpdateViewModel_Factory(Provider<AndroidReleaseUpdateRepository> repositoryProvider,
      Provider<Context> appContextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public AppUpdateViewModel get() {
    // Each call creates a separate AppUpdateViewModel.
    return newInstance(repositoryProvider.get(), appContextProvider.get());
  }

  public static AppUpdateViewModel_Factory create(
      Provider<AndroidReleaseUpdateRepository> repositoryProvider,
      Provider<Context> appContextProvider) {
    return new AppUpdateViewModel_Factory(repositoryProvider, appContextProvider);
  }

  /**
   * Passes the arguments to the constructor in order, repository first, then context.
   */
  public static AppUpdateViewModel newInstance(AndroidReleaseUpdateRepository repository,
      Context appContext) {
    return new AppUpdateViewModel(repository, appContext);
  }
}

/*
 * Builds UiSettingsViewModel for Dagger from a UiPreferencesRepository provider. The provider is
 * kept at construction, not read. Each get() call fetches the repository and passes it to
 * newInstance, which returns a new view model.
 */
package com.rentador.android.ui.viewmodels;

import com.rentador.android.data.repository.UiPreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UiSettingsViewModel_Factory implements Factory<UiSettingsViewModel> {
  private final Provider<UiPreferencesRepository> uiPreferencesRepositoryProvider;

  /**
   * The public constructor and the static create do the same thing: each wraps the given provider
   * without reading it.
   */
  public UiSettingsViewModel_Factory(
      Provider<UiPreferencesRepository> uiPreferencesRepositoryProvider) {
    this.uiPreferencesRepositoryProvider = uiPreferencesRepositoryProvider;
  }

  @Override
  public UiSettingsViewModel get() {
    return newInstance(uiPreferencesRepositoryProvider.get());
  }

  public static UiSettingsViewModel_Factory create(
      Provider<UiPreferencesRepository> uiPreferencesRepositoryProvider) {
    return new UiSettingsViewModel_Factory(uiPreferencesRepositoryProvider);
  }

  public static UiSettingsViewModel newInstance(
      UiPreferencesRepository uiPreferencesRepository) {
    return new UiSettingsViewModel(uiPreferencesRepository);
  }
}

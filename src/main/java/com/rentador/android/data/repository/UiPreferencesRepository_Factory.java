/*
 * Creates a UiPreferencesRepository around an Android Context taken from a provider when get() is
 * called. create() and the constructor do the same thing, and newInstance builds a repository
 * directly when a Context is already at hand.
 */
package com.rentador.android.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UiPreferencesRepository_Factory implements Factory<UiPreferencesRepository> {
  private final Provider<Context> contextProvider;

  public UiPreferencesRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UiPreferencesRepository get() {
    return newInstance(contextProvider.get());
  }

  public static UiPreferencesRepository_Factory create(Provider<Context> contextProvider) {
    return new UiPreferencesRepository_Factory(contextProvider);
  }

  public static UiPreferencesRepository newInstance(Context context) {
    return new UiPreferencesRepository(context);
  }
}

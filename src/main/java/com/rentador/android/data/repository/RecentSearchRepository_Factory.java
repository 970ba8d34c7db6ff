/*
 * Creates a RecentSearchRepository from an Android Context supplied by a provider. The context is
 * read at each get() call rather than when the factory is built, and every call yields a new
 * repository.
 */
package com.rentador.android.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecentSearchRepository_Factory implements Factory<RecentSearchRepository> {
  private final Provider<Context> contextProvider;

  public RecentSearchRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecentSearchRepository get() {
    return newInstance(contextProvider.get());
  }

  public static RecentSearchRepository_Factory create(Provider<Context> contextProvider) {
    return new RecentSearchRepository_Factory(contextProvider);
  }

  public static RecentSearchRepository newInstance(Context context) {
    return new RecentSearchRepository(context);
  }
}

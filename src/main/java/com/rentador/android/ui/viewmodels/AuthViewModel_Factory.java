/*
 * Builds AuthViewModel instances for Dagger from three providers: an AuthRepository, a Context and
 * a SessionManager. The factory keeps the providers rather than the objects they supply. Each
 * get() call asks every provider afresh and passes the results to newInstance, which is the only
 * place the constructor runs.
 */
package com.rentador.android.ui.viewmodels;

import android.content.Context;

import com.rentador.android.data.repository.AuthRepository;
import com.rentador.android.session.SessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<Context> appContextProvider;

  private final Provider<SessionManager> sessionManagerProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<Context> appContextProvider, Provider<SessionManager> sessionManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.appContextProvider = appContextProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public AuthViewModel get() {
    // The providers are read in the constructor's parameter order, and every call returns a new
    // view model.
    return newInstance(authRepositoryProvider.get(), appContextProvider.get(), sessionManagerProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<Context> appContextProvider, Provider<SessionManager> sessionManagerProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, appContextProvider, sessionManagerProvider);
  }

  /**
   * Because this is public and static, a caller that already holds the three dependencies can
   * build the view model without any providers.
   */
  public static AuthViewModel newInstance(AuthRepository authRepository, Context appContext,
      SessionManager sessionManager) {
    return new AuthViewModel(authRepository, appContext, sessionManager);
  }
}

package com.rentador.android.ui;

/**
 * Entry point through which Hilt injects the members of {@link MainActivity}.
 */
public interface MainActivity_GeneratedInjector {
  /**
   * Assigns the activity's injected members, here its service availability monitor.
   */
  void injectMainActivity(MainActivity mainActivity);
}

package com.rentador.android;

/**
 * SingletonC implements this, so the application component injects WatchSourceApplication's
 * fields.
 */
public interface WatchSourceApplication_GeneratedInjector {
  void injectWatchSourceApplication(WatchSourceApplication app);
}

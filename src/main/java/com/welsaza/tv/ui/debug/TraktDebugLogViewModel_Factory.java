/*
 * Builds TraktDebugLogViewModel instances for Dagger: each get() call pulls a TraktEventLogger
 * from the stored provider and hands it to newInstance, which simply calls the constructor.
 */
package com.welsaza.tv.ui.debug;

import com.welsaza.tv.source.trakt.TraktEventLogger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TraktDebugLogViewModel_Factory implements Factory<TraktDebugLogViewModel> {
  private final Provider<TraktEventLogger> loggerProvider;

  public TraktDebugLogViewModel_Factory(Provider<TraktEventLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  @Override
  public TraktDebugLogViewModel get() {
    // The provider is queried on every call, so its own scoping decides whether successive view
    // models share one logger.
    return newInstance(loggerProvider.get());
  }

  public static TraktDebugLogViewModel_Factory create(Provider<TraktEventLogger> loggerProvider) {
    return new TraktDebugLogViewModel_Factory(loggerProvider);
  }

  /**
   * Static, so callers that already hold a logger can build the view model without any provider.
   */
  public static TraktDebugLogViewModel newInstance(TraktEventLogger logger) {
    return new TraktDebugLogViewModel(logger);
  }
}

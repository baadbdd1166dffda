/*
 * Hands out the TMDB API key string from the app module; with no inputs, create() reuses one
 * factory kept in a nested holder class.
 */
package com.welsaza.tv.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideTmdbApiKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return provideTmdbApiKey();
  }

  public static AppModule_ProvideTmdbApiKeyFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideTmdbApiKey() {
    // A null key throws NullPointerException here instead of reaching callers.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTmdbApiKey());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideTmdbApiKeyFactory INSTANCE = new AppModule_ProvideTmdbApiKeyFactory();
  }
}

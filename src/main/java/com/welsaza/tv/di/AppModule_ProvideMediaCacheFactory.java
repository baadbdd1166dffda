/*
 * Supplies a media3 SimpleCache by passing the injected Context to
 * AppModule.INSTANCE.provideMediaCache, and throws if that returns null.
 */
package com.welsaza.tv.di;

import android.content.Context;

import androidx.media3.datasource.cache.SimpleCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMediaCacheFactory implements Factory<SimpleCache> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideMediaCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SimpleCache get() {
    // Each get calls AppModule again and this class holds no instance. Whether the app shares one
    // cache therefore depends on how this binding is scoped.
    return provideMediaCache(contextProvider.get());
  }

  public static AppModule_ProvideMediaCacheFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideMediaCacheFactory(contextProvider);
  }

  public static SimpleCache provideMediaCache(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaCache(context));
  }
}

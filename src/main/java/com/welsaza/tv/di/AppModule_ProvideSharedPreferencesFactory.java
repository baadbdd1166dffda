/*
 * Produces the app module's SharedPreferences from a Context that another provider supplies,
 * resolving it only when preferences are requested.
 */
package com.welsaza.tv.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves Context and asks the module's single INSTANCE for a SharedPreferences.
 */
public final class AppModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  /**
   * Held as a provider so the Context is looked up at get() time, not when the factory is built.
   */
  private final Provider<Context> contextProvider;

  public AppModule_ProvideSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }

  public static AppModule_ProvideSharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    // A null result from the module throws NullPointerException rather than reaching the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSharedPreferences(context));
  }
}

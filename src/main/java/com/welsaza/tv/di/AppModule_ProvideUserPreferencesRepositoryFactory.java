/*
 * Adapts AppModule's UserPreferencesRepository provider to Dagger's Factory interface: get() pulls
 * a fresh Context from the injected provider on every call and passes it to the static method,
 * which a component may also call directly without a factory instance.
 */
package com.welsaza.tv.di;

import android.content.Context;
import com.welsaza.tv.data.repository.UserPreferencesRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves Context and asks the module's single INSTANCE for an UserPreferencesRepository.
 */
public final class AppModule_ProvideUserPreferencesRepositoryFactory implements Factory<UserPreferencesRepository> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideUserPreferencesRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserPreferencesRepository get() {
    return provideUserPreferencesRepository(contextProvider.get());
  }

  public static AppModule_ProvideUserPreferencesRepositoryFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideUserPreferencesRepositoryFactory(contextProvider);
  }

  public static UserPreferencesRepository provideUserPreferencesRepository(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so no
    // injection site ever receives a null repository.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserPreferencesRepository(context));
  }
}

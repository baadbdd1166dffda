/*
 * Supplies AppLifecycleObserver instances to Dagger. get() pulls a UserPreferencesRepository from
 * the stored provider and hands it to newInstance, so each call builds a new observer unless a
 * scope around this factory caches it.
 */
package com.welsaza.tv;

import com.welsaza.tv.data.repository.UserPreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLifecycleObserver_Factory implements Factory<AppLifecycleObserver> {
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public AppLifecycleObserver_Factory(
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public AppLifecycleObserver get() {
    // The repository is resolved here, on each get(), and not when create() wraps the provider.
    return newInstance(userPreferencesRepositoryProvider.get());
  }

  public static AppLifecycleObserver_Factory create(
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new AppLifecycleObserver_Factory(userPreferencesRepositoryProvider);
  }

  public static AppLifecycleObserver newInstance(
      UserPreferencesRepository userPreferencesRepository) {
    return new AppLifecycleObserver(userPreferencesRepository);
  }
}

/*
 * Builds DropboxAuthManager instances for Dagger from two injected providers, one for
 * SharedPreferences and one for UserPreferencesRepository. get() takes one value from each
 * provider and passes both to newInstance, the only place here that calls the DropboxAuthManager
 * constructor. A change to that constructor's parameters must be made here as well.
 */
package com.welsaza.tv.auth;

import android.content.SharedPreferences;

import com.welsaza.tv.data.UserPreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DropboxAuthManager_Factory implements Factory<DropboxAuthManager> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public DropboxAuthManager_Factory(Provider<SharedPreferences> prefsProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  /**
   * Each call asks both providers again, preferences first. Whether callers share the dependencies
   * depends on how those providers are bound.
   */
  @Override
  public DropboxAuthManager get() {
    return newInstance(prefsProvider.get(), userPreferencesRepositoryProvider.get());
  }

  public static DropboxAuthManager_Factory create(Provider<SharedPreferences> prefsProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new DropboxAuthManager_Factory(prefsProvider, userPreferencesRepositoryProvider);
  }

  public static DropboxAuthManager newInstance(SharedPreferences prefs,
      UserPreferencesRepository userPreferencesRepository) {
    return new DropboxAuthManager(prefs, userPreferencesRepository);
  }
}

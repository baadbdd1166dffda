/*
 * Builds DropboxAuthManager objects for Dagger from SharedPreferences and the user preferences
 * repository. Both providers are stored when the factory is constructed and read only when get()
 * runs. get() then builds the manager through the static newInstance.
 */
package com.welsaza.tv.source.dropbox;

import android.content.SharedPreferences;

import com.welsaza.tv.data.repository.UserPreferencesRepository;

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

  @Override
  public DropboxAuthManager get() {
    // Preferences are resolved before the repository, matching the constructor's parameter order,
    // and every call yields a new manager.
    return newInstance(prefsProvider.get(), userPreferencesRepositoryProvider.get());
  }

  public static DropboxAuthManager_Factory create(Provider<SharedPreferences> prefsProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new DropboxAuthManager_Factory(prefsProvider, userPreferencesRepositoryProvider);
  }

  /**
   * The SharedPreferences instance is passed in unchanged. Which preferences file it points at is
   * decided by whatever binding supplies it.
   */
  public static DropboxAuthManager newInstance(SharedPreferences prefs,
      UserPreferencesRepository userPreferencesRepository) {
    return new DropboxAuthManager(prefs, userPreferencesRepository);
  }
}

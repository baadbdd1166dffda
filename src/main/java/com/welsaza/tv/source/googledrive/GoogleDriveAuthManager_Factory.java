/*
 * Builds GoogleDriveAuthManager objects for Dagger from the OAuth token API and the user
 * preferences repository. Both providers are stored at construction and read in get(), which
 * builds a new manager through the static newInstance.
 */
package com.welsaza.tv.source.googledrive;

import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.GoogleOAuthTokenApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleDriveAuthManager_Factory implements Factory<GoogleDriveAuthManager> {
  private final Provider<GoogleOAuthTokenApi> tokenApiProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public GoogleDriveAuthManager_Factory(Provider<GoogleOAuthTokenApi> tokenApiProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.tokenApiProvider = tokenApiProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public GoogleDriveAuthManager get() {
    // The token API is resolved before the preferences repository, matching the manager's
    // constructor order.
    return newInstance(tokenApiProvider.get(), userPreferencesRepositoryProvider.get());
  }

  public static GoogleDriveAuthManager_Factory create(
      Provider<GoogleOAuthTokenApi> tokenApiProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new GoogleDriveAuthManager_Factory(tokenApiProvider, userPreferencesRepositoryProvider);
  }

  /**
   * Both arguments go straight to the GoogleDriveAuthManager constructor, so any change to that
   * constructor must be matched here, in get() and in create().
   */
  public static GoogleDriveAuthManager newInstance(GoogleOAuthTokenApi tokenApi,
      UserPreferencesRepository userPreferencesRepository) {
    return new GoogleDriveAuthManager(tokenApi, userPreferencesRepository);
  }
}

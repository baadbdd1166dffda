/*
 * Builds ConnectTraktViewModel instances for Dagger by holding one Provider per constructor
 * dependency and resolving them only when get() is called. create() and the public constructor
 * wrap the same three providers, and newInstance() does the construction for both get() and
 * callers that already hold the dependencies.
 */
package com.welsaza.tv.ui.settings;

import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.TraktApi;
import com.welsaza.tv.source.trakt.TraktRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectTraktViewModel_Factory implements Factory<ConnectTraktViewModel> {
  /**
   * Providers are stored instead of instances, so creating this factory builds none of the three
   * dependencies.
   */
  private final Provider<TraktApi> traktApiProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public ConnectTraktViewModel_Factory(Provider<TraktApi> traktApiProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.traktApiProvider = traktApiProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public ConnectTraktViewModel get() {
    // Asks all three providers again on each call, left to right, and returns a new view model
    // every time.
    return newInstance(traktApiProvider.get(), traktRepositoryProvider.get(), userPreferencesRepositoryProvider.get());
  }

  public static ConnectTraktViewModel_Factory create(Provider<TraktApi> traktApiProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new ConnectTraktViewModel_Factory(traktApiProvider, traktRepositoryProvider, userPreferencesRepositoryProvider);
  }

  /**
   * Argument order must match the ConnectTraktViewModel constructor; all three types differ, so a
   * mismatch fails to compile.
   */
  public static ConnectTraktViewModel newInstance(TraktApi traktApi,
      TraktRepository traktRepository, UserPreferencesRepository userPreferencesRepository) {
    return new ConnectTraktViewModel(traktApi, traktRepository, userPreferencesRepository);
  }
}

/*
 * Builds AlldebridRepo objects for Dagger from three providers: the API, the user preferences
 * repository and the media file DAO. Nothing is resolved until get() runs, and get() passes the
 * resolved values to the static newInstance, which the container can also call directly.
 */
package com.welsaza.tv.source.alldebrid;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.AlldebridApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlldebridRepo_Factory implements Factory<AlldebridRepo> {
  private final Provider<AlldebridApi> apiProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  public AlldebridRepo_Factory(Provider<AlldebridApi> apiProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaFileDao> mediaFileDaoProvider) {
    this.apiProvider = apiProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
  }

  @Override
  public AlldebridRepo get() {
    // The three providers are read each time get() runs, in constructor order, and a new repo is
    // built from their current values.
    return newInstance(apiProvider.get(), userPreferencesRepositoryProvider.get(), mediaFileDaoProvider.get());
  }

  public static AlldebridRepo_Factory create(Provider<AlldebridApi> apiProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaFileDao> mediaFileDaoProvider) {
    return new AlldebridRepo_Factory(apiProvider, userPreferencesRepositoryProvider, mediaFileDaoProvider);
  }

  /**
   * The arguments are passed straight to the AlldebridRepo constructor in the same order, so a
   * change to that constructor's parameters must be matched here and in get().
   */
  public static AlldebridRepo newInstance(AlldebridApi api,
      UserPreferencesRepository userPreferencesRepository, MediaFileDao mediaFileDao) {
    return new AlldebridRepo(api, userPreferencesRepository, mediaFileDao);
  }
}

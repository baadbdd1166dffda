/*
 * Builds MoviesViewModel objects for Dagger from six dependency providers. The constructor or
 * create() only stores one Provider per dependency. Each get() call then asks every provider for
 * its value and passes the six results to newInstance, which calls the MoviesViewModel
 * constructor. The stored providers are the only shared state, and every get() constructs a new
 * view model.
 */
package com.welsaza.tv.ui.movies;

import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.UserSettingsDao;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;
import com.welsaza.tv.data.sync.SyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MoviesViewModel_Factory implements Factory<MoviesViewModel> {
  /**
   * Providers are held instead of resolved values, so dependency lookup is deferred until get()
   * and repeated on each call.
   */
  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaCollectionV2Dao> mediaCollectionDaoProvider;

  private final Provider<UserSettingsDao> userSettingsDaoProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<SyncManager> syncManagerProvider;

  /**
   * Only assigns fields; no provider is queried here, so building the factory never creates any
   * dependency.
   */
  public MoviesViewModel_Factory(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaCollectionV2Dao> mediaCollectionDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaCollectionDaoProvider = mediaCollectionDaoProvider;
    this.userSettingsDaoProvider = userSettingsDaoProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public MoviesViewModel get() {
    // Providers are queried left to right in constructor-parameter order; if one throws, no view
    // model is built and the exception propagates. Whether the six dependencies are shared objects
    // depends on how their providers are bound.
    return newInstance(mediaItemDaoProvider.get(), mediaCollectionDaoProvider.get(), userSettingsDaoProvider.get(), userSessionRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), syncManagerProvider.get());
  }

  /**
   * Static entry point with the same effect as the public constructor; it does no caching, so two
   * calls give two separate factories.
   */
  public static MoviesViewModel_Factory create(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaCollectionV2Dao> mediaCollectionDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new MoviesViewModel_Factory(mediaItemDaoProvider, mediaCollectionDaoProvider, userSettingsDaoProvider, userSessionRepositoryProvider, userPreferencesRepositoryProvider, syncManagerProvider);
  }

  /**
   * Lets a caller that already holds resolved dependencies build the view model directly,
   * bypassing the providers; arguments are forwarded unchanged.
   */
  public static MoviesViewModel newInstance(MediaItemDao mediaItemDao,
      MediaCollectionV2Dao mediaCollectionDao, UserSettingsDao userSettingsDao,
      UserSessionRepository userSessionRepository,
      UserPreferencesRepository userPreferencesRepository, SyncManager syncManager) {
    return new MoviesViewModel(mediaItemDao, mediaCollectionDao, userSettingsDao, userSessionRepository, userPreferencesRepository, syncManager);
  }
}

/*
 * Builds MetadataScanManager objects for dependency injection. The factory holds four providers:
 * the TmdbRepository, the media item DAO, the version-two metadata DAO and the user preferences
 * repository. get() resolves all four and hands them to newInstance, which calls the
 * MetadataScanManager constructor. Nothing is cached, so each get() yields a new manager.
 */
package com.welsaza.tv.data.sync;

import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MetadataScanManager_Factory implements Factory<MetadataScanManager> {
  /**
   * Each field is resolved only inside get(), never when the factory is built.
   */
  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Stores the providers without calling them, so building the factory has no side effects on the
   * database or repositories.
   */
  public MetadataScanManager_Factory(Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public MetadataScanManager get() {
    // Resolves the four providers in constructor argument order on every call and returns a new
    // manager each time.
    return newInstance(tmdbRepositoryProvider.get(), mediaItemDaoProvider.get(), mediaMetadataV2DaoProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /**
   * Static entry point that mirrors the constructor's argument order and returns a new factory per
   * call.
   */
  public static MetadataScanManager_Factory create(
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new MetadataScanManager_Factory(tmdbRepositoryProvider, mediaItemDaoProvider, mediaMetadataV2DaoProvider, userPreferencesRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold all four dependencies, skipping the
   * providers.
   */
  public static MetadataScanManager newInstance(TmdbRepository tmdbRepository,
      MediaItemDao mediaItemDao, MediaMetadataV2Dao mediaMetadataV2Dao,
      UserPreferencesRepository userPreferencesRepository) {
    return new MetadataScanManager(tmdbRepository, mediaItemDao, mediaMetadataV2Dao, userPreferencesRepository);
  }
}

/*
 * Builds BulkFixViewModel instances from eight injected providers. The constructor and create only
 * store the providers, and nothing is resolved until get. get asks every provider for its current
 * value and hands all eight values to newInstance, which calls the BulkFixViewModel constructor.
 * Code that already holds the dependencies can call newInstance directly and skip the providers.
 */
package com.welsaza.tv.ui.settings.bulk;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;
import com.welsaza.tv.network.TmdbApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BulkFixViewModel_Factory implements Factory<BulkFixViewModel> {
  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  private final Provider<TmdbApi> tmdbApiProvider;

  /**
   * This is the only dependency of a plain type, so only its position in the argument lists ties
   * it to the tmdbApiKey parameter.
   */
  private final Provider<String> tmdbApiKeyProvider;

  public BulkFixViewModel_Factory(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<TmdbApi> tmdbApiProvider, Provider<String> tmdbApiKeyProvider) {
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.tmdbApiKeyProvider = tmdbApiKeyProvider;
  }

  /**
   * Nothing is cached, so every call builds a fresh view model and asks each provider again.
   * Whether dependencies are shared between view models therefore depends on how those providers
   * are scoped.
   */
  @Override
  public BulkFixViewModel get() {
    return newInstance(mediaItemDaoProvider.get(), mediaFileDaoProvider.get(), mediaMetadataV2DaoProvider.get(), mediaUserStateDaoProvider.get(), tmdbRepositoryProvider.get(), userSessionRepositoryProvider.get(), tmdbApiProvider.get(), tmdbApiKeyProvider.get());
  }

  /**
   * Behaves the same as the constructor and does no validation, so a null provider only fails with
   * a NullPointerException once get calls it.
   */
  public static BulkFixViewModel_Factory create(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<TmdbApi> tmdbApiProvider, Provider<String> tmdbApiKeyProvider) {
    return new BulkFixViewModel_Factory(mediaItemDaoProvider, mediaFileDaoProvider, mediaMetadataV2DaoProvider, mediaUserStateDaoProvider, tmdbRepositoryProvider, userSessionRepositoryProvider, tmdbApiProvider, tmdbApiKeyProvider);
  }

  /**
   * Arguments are forwarded in the order the constructor declares them. Adding or reordering
   * constructor parameters needs matching changes here, in get, in create and in the fields.
   */
  public static BulkFixViewModel newInstance(MediaItemDao mediaItemDao, MediaFileDao mediaFileDao,
      MediaMetadataV2Dao mediaMetadataV2Dao, MediaUserStateDao mediaUserStateDao,
      TmdbRepository tmdbRepository, UserSessionRepository userSessionRepository, TmdbApi tmdbApi,
      String tmdbApiKey) {
    return new BulkFixViewModel(mediaItemDao, mediaFileDao, mediaMetadataV2Dao, mediaUserStateDao, tmdbRepository, userSessionRepository, tmdbApi, tmdbApiKey);
  }
}

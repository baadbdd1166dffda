/*
 * Builds TraktHistoryImportWorker instances by combining the two values known only when a worker
 * runs, the application context and the WorkerParameters, with seven dependencies taken from
 * stored providers. The constructor and the static create only store the providers. get asks each
 * provider for a value on every call and passes all nine values to newInstance, which calls the
 * worker constructor in a fixed argument order. No provider is read until get runs, so whether two
 * workers share a repository, DAO or logger depends only on how each provider is scoped.
 */
package com.welsaza.tv.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.source.trakt.TraktEventLogger;
import com.welsaza.tv.source.trakt.TraktRepository;

import javax.inject.Provider;

public final class TraktHistoryImportWorker_Factory {
  /**
   * Each provider field is read only inside get and never at construction, so a provider that
   * fails shows up when a worker is built, not when this factory is made.
   */
  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<TraktEventLogger> traktLogProvider;

  public TraktHistoryImportWorker_Factory(
      Provider<TraktRepository> traktRepositoryProvider, Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<TraktEventLogger> traktLogProvider) {
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.traktLogProvider = traktLogProvider;
  }

  /**
   * The context and parameters come from the caller while the rest come from providers, so one
   * factory can build any number of workers. For example, two calls yield two separate workers,
   * each with the values its providers returned at that moment.
   */
  public TraktHistoryImportWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, traktRepositoryProvider.get(), mediaItemDaoProvider.get(), mediaFileDaoProvider.get(), mediaMetadataV2DaoProvider.get(), mediaUserStateDaoProvider.get(), userPreferencesRepositoryProvider.get(), traktLogProvider.get());
  }

  /**
   * Static equivalent of the constructor; it keeps no cache, so each call returns a new factory
   * around the same providers.
   */
  public static TraktHistoryImportWorker_Factory create(
      Provider<TraktRepository> traktRepositoryProvider, Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<TraktEventLogger> traktLogProvider) {
    return new TraktHistoryImportWorker_Factory(traktRepositoryProvider, mediaItemDaoProvider, mediaFileDaoProvider, mediaMetadataV2DaoProvider, mediaUserStateDaoProvider, userPreferencesRepositoryProvider, traktLogProvider);
  }

  /**
   * Builds a worker from concrete instances without going through any provider. The argument order
   * must match the worker constructor's parameter order.
   */
  public static TraktHistoryImportWorker newInstance(Context appContext,
      WorkerParameters workerParams, TraktRepository traktRepository, MediaItemDao mediaItemDao,
      MediaFileDao mediaFileDao, MediaMetadataV2Dao mediaMetadataV2Dao,
      MediaUserStateDao mediaUserStateDao, UserPreferencesRepository userPreferencesRepository,
      TraktEventLogger traktLog) {
    return new TraktHistoryImportWorker(appContext, workerParams, traktRepository, mediaItemDao, mediaFileDao, mediaMetadataV2Dao, mediaUserStateDao, userPreferencesRepository, traktLog);
  }
}

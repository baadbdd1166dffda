/*
 * Builds BulkEpisodeReclassifyViewModel instances from seven stored providers. The constructor or
 * create stores the providers once, and each get call resolves every provider in constructor order
 * and passes the values to newInstance, which runs the ViewModel constructor. newInstance can also
 * be called directly with objects that are already resolved, which skips the providers altogether.
 */
package com.welsaza.tv.ui.details;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.network.TmdbApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BulkEpisodeReclassifyViewModel_Factory implements Factory<BulkEpisodeReclassifyViewModel> {
  /**
   * Providers are kept unresolved, so no dependency is fetched until get runs. Each get resolves
   * them again, so whether two ViewModels share a DAO or repository depends on each binding's
   * scope, not on this class.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<TmdbApi> tmdbApiProvider;

  /**
   * This is the only String dependency here. It is passed by position through get and newInstance,
   * so it must stay between the TmdbApi and MediaItemDao arguments to match the constructor.
   */
  private final Provider<String> tmdbApiKeyProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  public BulkEpisodeReclassifyViewModel_Factory(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<TmdbApi> tmdbApiProvider,
      Provider<String> tmdbApiKeyProvider, Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.tmdbApiKeyProvider = tmdbApiKeyProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
  }

  @Override
  public BulkEpisodeReclassifyViewModel get() {
    // Providers are resolved left to right before the constructor runs. If one of them throws, no
    // ViewModel is built and the exception reaches the caller of get.
    return newInstance(savedStateHandleProvider.get(), tmdbApiProvider.get(), tmdbApiKeyProvider.get(), mediaItemDaoProvider.get(), mediaFileDaoProvider.get(), mediaMetadataV2DaoProvider.get(), tmdbRepositoryProvider.get());
  }

  public static BulkEpisodeReclassifyViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<TmdbApi> tmdbApiProvider,
      Provider<String> tmdbApiKeyProvider, Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider) {
    // Equivalent to the public constructor with no caching, so two calls give two independent
    // factories over the same providers.
    return new BulkEpisodeReclassifyViewModel_Factory(savedStateHandleProvider, tmdbApiProvider, tmdbApiKeyProvider, mediaItemDaoProvider, mediaFileDaoProvider, mediaMetadataV2DaoProvider, tmdbRepositoryProvider);
  }

  public static BulkEpisodeReclassifyViewModel newInstance(SavedStateHandle savedStateHandle,
      TmdbApi tmdbApi, String tmdbApiKey, MediaItemDao mediaItemDao, MediaFileDao mediaFileDao,
      MediaMetadataV2Dao mediaMetadataV2Dao, TmdbRepository tmdbRepository) {
    return new BulkEpisodeReclassifyViewModel(savedStateHandle, tmdbApi, tmdbApiKey, mediaItemDao, mediaFileDao, mediaMetadataV2Dao, tmdbRepository);
  }
}

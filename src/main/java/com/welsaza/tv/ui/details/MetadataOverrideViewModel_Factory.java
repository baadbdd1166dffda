/*
 * Builds MetadataOverrideViewModel instances from eight stored providers covering a
 * SavedStateHandle, the TMDB API client and key, two DAOs, and the TMDB, collection and
 * user-preference repositories. The constructor or create stores the providers. Each get resolves
 * them all in constructor order and passes the values to newInstance, which calls the
 * MetadataOverrideViewModel constructor. newInstance also serves callers that already hold every
 * dependency.
 */
package com.welsaza.tv.ui.details;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.repository.TmdbCollectionRepository;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.TmdbApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MetadataOverrideViewModel_Factory implements Factory<MetadataOverrideViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * The API client and the key come from separate providers and are resolved independently on each
   * get. The ViewModel therefore receives the key as a separate argument, not through the client.
   */
  private final Provider<TmdbApi> tmdbApiProvider;

  /**
   * The only String among the eight dependencies, so it is the one argument whose position the
   * compiler cannot check against the constructor's other types. It must stay third in get and
   * newInstance.
   */
  private final Provider<String> tmdbApiKeyProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider;

  /**
   * This is the last dependency in every parameter list, so it must remain the final argument
   * wherever the list is repeated.
   */
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Assigns the providers without calling any of them, so building the factory never triggers
   * network or database setup. A null provider only fails once get calls it.
   */
  public MetadataOverrideViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<TmdbApi> tmdbApiProvider, Provider<String> tmdbApiKeyProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.tmdbApiKeyProvider = tmdbApiKeyProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.tmdbCollectionRepositoryProvider = tmdbCollectionRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public MetadataOverrideViewModel get() {
    // Each call resolves all eight providers afresh. If the TmdbApi or repository providers are
    // unscoped, two ViewModels built this way hold separate instances. A provider that throws
    // stops construction before the ViewModel exists.
    return newInstance(savedStateHandleProvider.get(), tmdbApiProvider.get(), tmdbApiKeyProvider.get(), mediaItemDaoProvider.get(), mediaMetadataV2DaoProvider.get(), tmdbRepositoryProvider.get(), tmdbCollectionRepositoryProvider.get(), userPreferencesRepositoryProvider.get());
  }

  public static MetadataOverrideViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<TmdbApi> tmdbApiProvider,
      Provider<String> tmdbApiKeyProvider, Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    // No caching happens here; every call returns a new factory wrapping the given providers.
    return new MetadataOverrideViewModel_Factory(savedStateHandleProvider, tmdbApiProvider, tmdbApiKeyProvider, mediaItemDaoProvider, mediaMetadataV2DaoProvider, tmdbRepositoryProvider, tmdbCollectionRepositoryProvider, userPreferencesRepositoryProvider);
  }

  /**
   * Builds the ViewModel directly from supplied objects without touching any provider, so the
   * caller is responsible for passing the key and each dependency in this order.
   */
  public static MetadataOverrideViewModel newInstance(SavedStateHandle savedStateHandle,
      TmdbApi tmdbApi, String tmdbApiKey, MediaItemDao mediaItemDao,
      MediaMetadataV2Dao mediaMetadataV2Dao, TmdbRepository tmdbRepository,
      TmdbCollectionRepository tmdbCollectionRepository,
      UserPreferencesRepository userPreferencesRepository) {
    return new MetadataOverrideViewModel(savedStateHandle, tmdbApi, tmdbApiKey, mediaItemDao, mediaMetadataV2Dao, tmdbRepository, tmdbCollectionRepository, userPreferencesRepository);
  }
}

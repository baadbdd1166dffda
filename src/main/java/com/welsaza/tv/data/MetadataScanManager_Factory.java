/*
 * Creates MetadataScanManager from a TmdbRepository provider and a MediaMetadataDao provider.
 * get() resolves both and passes them to newInstance. DropboxRepo_Factory, RealdebridRepo_Factory
 * and SmbRepo_Factory each take a Provider of this manager type. A change to this constructor
 * therefore affects how all three repositories get their scan manager.
 */
package com.welsaza.tv.data;

import com.welsaza.tv.data.db.MediaMetadataDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MetadataScanManager_Factory implements Factory<MetadataScanManager> {
  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<MediaMetadataDao> mediaMetadataDaoProvider;

  public MetadataScanManager_Factory(Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<MediaMetadataDao> mediaMetadataDaoProvider) {
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.mediaMetadataDaoProvider = mediaMetadataDaoProvider;
  }

  @Override
  public MetadataScanManager get() {
    return newInstance(tmdbRepositoryProvider.get(), mediaMetadataDaoProvider.get());
  }

  public static MetadataScanManager_Factory create(
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<MediaMetadataDao> mediaMetadataDaoProvider) {
    return new MetadataScanManager_Factory(tmdbRepositoryProvider, mediaMetadataDaoProvider);
  }

  public static MetadataScanManager newInstance(TmdbRepository tmdbRepository,
      MediaMetadataDao mediaMetadataDao) {
    return new MetadataScanManager(tmdbRepository, mediaMetadataDao);
  }
}

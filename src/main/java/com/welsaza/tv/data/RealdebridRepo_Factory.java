/*
 * Supplies RealdebridRepo to Dagger from four providers: a RealdebridApi, a
 * UserPreferencesRepository, a MediaMetadataDao and a MetadataScanManager. create stores the
 * providers, and get() resolves them in that order. newInstance passes the resolved objects to the
 * constructor with no checks or changes. The DAO and scan-manager types are also used by
 * DropboxRepo_Factory and SmbRepo_Factory. Whether the three repositories receive the same
 * instances depends on how those types are scoped.
 */
package com.welsaza.tv.data;

import com.welsaza.tv.data.db.MediaMetadataDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RealdebridRepo_Factory implements Factory<RealdebridRepo> {
  private final Provider<RealdebridApi> realdebridApiProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaMetadataDao> metadataDaoProvider;

  private final Provider<MetadataScanManager> metadataScanManagerProvider;

  public RealdebridRepo_Factory(Provider<RealdebridApi> realdebridApiProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaMetadataDao> metadataDaoProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider) {
    this.realdebridApiProvider = realdebridApiProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.metadataDaoProvider = metadataDaoProvider;
    this.metadataScanManagerProvider = metadataScanManagerProvider;
  }

  /**
   * Calling get() twice asks every provider twice and returns two distinct RealdebridRepo objects,
   * because newInstance always uses new.
   */
  @Override
  public RealdebridRepo get() {
    return newInstance(realdebridApiProvider.get(), userPreferencesRepositoryProvider.get(), metadataDaoProvider.get(), metadataScanManagerProvider.get());
  }

  public static RealdebridRepo_Factory create(Provider<RealdebridApi> realdebridApiProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaMetadataDao> metadataDaoProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider) {
    return new RealdebridRepo_Factory(realdebridApiProvider, userPreferencesRepositoryProvider, metadataDaoProvider, metadataScanManagerProvider);
  }

  public static RealdebridRepo newInstance(RealdebridApi realdebridApi,
      UserPreferencesRepository userPreferencesRepository, MediaMetadataDao metadataDao,
      MetadataScanManager metadataScanManager) {
    return new RealdebridRepo(realdebridApi, userPreferencesRepository, metadataDao, metadataScanManager);
  }
}

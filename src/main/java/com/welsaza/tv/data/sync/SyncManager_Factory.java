/*
 * Builds SyncManager objects for dependency injection from twenty-two providers. They cover the
 * media source repository, six DAOs for items, files, metadata, tracks, synced folders and source
 * instances, and ten storage or remote source repositories. The rest are the metadata scan
 * manager, the track, TMDB, collection and preferences repositories, and the home channels
 * manager. The constructor only stores the providers. get() resolves every one of them and passes
 * the results, in a fixed order, to newInstance, which calls the SyncManager constructor. Nothing
 * is cached here, so each get() yields a new SyncManager.
 */
package com.welsaza.tv.data.sync;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao;
import com.welsaza.tv.data.db.dao.SourceInstanceDao;
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao;
import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.MediaTrackRepository;
import com.welsaza.tv.data.repository.TmdbCollectionRepository;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.source.alldebrid.AlldebridRepo;
import com.welsaza.tv.source.dropbox.DropboxRepo;
import com.welsaza.tv.source.googledrive.GoogleDriveRepo;
import com.welsaza.tv.source.local.LocalStorageRepo;
import com.welsaza.tv.source.premiumize.PremiumizeRepo;
import com.welsaza.tv.source.realdebrid.RealdebridRepo;
import com.welsaza.tv.source.smb.SmbRepo;
import com.welsaza.tv.source.torbox.TorboxRepo;
import com.welsaza.tv.source.webdav.WebDavRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncManager_Factory implements Factory<SyncManager> {
  /**
   * The providers are resolved lazily: none is called until get(), so a broken binding only shows
   * up when a SyncManager is requested.
   */
  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  /**
   * This field holds the version-two track DAO despite its shorter name. It keeps that name at
   * each step from constructor to newInstance, so the name must stay in step with its position in
   * those calls.
   */
  private final Provider<MediaTrackV2Dao> mediaTrackDaoProvider;

  private final Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider;

  private final Provider<SourceInstanceDao> sourceInstanceDaoProvider;

  /**
   * The SmbRepo, LocalStorageRepo, RealdebridRepo, TorboxRepo, AlldebridRepo, PremiumizeRepo and
   * WebDavRepo providers, plus DropboxRepo and GoogleDriveRepo further down, are each resolved on
   * every get(). SyncManager therefore receives one instance of each source repository, whether or
   * not a given source is in use.
   */
  private final Provider<SmbRepo> smbRepoProvider;

  private final Provider<LocalStorageRepo> localStorageRepoProvider;

  private final Provider<RealdebridRepo> realdebridRepoProvider;

  private final Provider<TorboxRepo> torboxRepoProvider;

  private final Provider<AlldebridRepo> alldebridRepoProvider;

  private final Provider<PremiumizeRepo> premiumizeRepoProvider;

  private final Provider<WebDavRepo> webDavRepoProvider;

  /**
   * The scan manager comes through its own provider. SyncManager gets whatever instance that
   * binding supplies and does not build one itself.
   */
  private final Provider<MetadataScanManager> metadataScanManagerProvider;

  private final Provider<MediaTrackRepository> mediaTrackRepositoryProvider;

  private final Provider<DropboxRepo> dropboxRepoProvider;

  private final Provider<GoogleDriveRepo> googleDriveRepoProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Resolved last in get(), so any failure while building the home channels manager happens after
   * all the other providers have already been called.
   */
  private final Provider<HomeChannelsManager> homeChannelsManagerProvider;

  /**
   * Parameter order here must match the order used in create, get and newInstance. A new
   * dependency has to be added at the same position in all four places.
   */
  public SyncManager_Factory(Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<MediaItemDao> mediaItemDaoProvider, Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaTrackV2Dao> mediaTrackDaoProvider,
      Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<LocalStorageRepo> localStorageRepoProvider,
      Provider<RealdebridRepo> realdebridRepoProvider, Provider<TorboxRepo> torboxRepoProvider,
      Provider<AlldebridRepo> alldebridRepoProvider, Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<WebDavRepo> webDavRepoProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider,
      Provider<MediaTrackRepository> mediaTrackRepositoryProvider,
      Provider<DropboxRepo> dropboxRepoProvider, Provider<GoogleDriveRepo> googleDriveRepoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider) {
    // Plain assignments with no null checks: a null provider is stored as is and fails only when
    // get() calls it.
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.mediaTrackDaoProvider = mediaTrackDaoProvider;
    this.syncedFolderV2DaoProvider = syncedFolderV2DaoProvider;
    this.sourceInstanceDaoProvider = sourceInstanceDaoProvider;
    this.smbRepoProvider = smbRepoProvider;
    this.localStorageRepoProvider = localStorageRepoProvider;
    this.realdebridRepoProvider = realdebridRepoProvider;
    this.torboxRepoProvider = torboxRepoProvider;
    this.alldebridRepoProvider = alldebridRepoProvider;
    this.premiumizeRepoProvider = premiumizeRepoProvider;
    this.webDavRepoProvider = webDavRepoProvider;
    this.metadataScanManagerProvider = metadataScanManagerProvider;
    this.mediaTrackRepositoryProvider = mediaTrackRepositoryProvider;
    this.dropboxRepoProvider = dropboxRepoProvider;
    this.googleDriveRepoProvider = googleDriveRepoProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.tmdbCollectionRepositoryProvider = tmdbCollectionRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.homeChannelsManagerProvider = homeChannelsManagerProvider;
  }

  @Override
  public SyncManager get() {
    // Resolves all twenty-two providers left to right in the order newInstance expects. The first
    // provider that throws aborts construction, and any providers already resolved have run their
    // effects.
    return newInstance(mediaSourceRepositoryProvider.get(), mediaItemDaoProvider.get(), mediaFileDaoProvider.get(), mediaMetadataV2DaoProvider.get(), mediaTrackDaoProvider.get(), syncedFolderV2DaoProvider.get(), sourceInstanceDaoProvider.get(), smbRepoProvider.get(), localStorageRepoProvider.get(), realdebridRepoProvider.get(), torboxRepoProvider.get(), alldebridRepoProvider.get(), premiumizeRepoProvider.get(), webDavRepoProvider.get(), metadataScanManagerProvider.get(), mediaTrackRepositoryProvider.get(), dropboxRepoProvider.get(), googleDriveRepoProvider.get(), tmdbRepositoryProvider.get(), tmdbCollectionRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), homeChannelsManagerProvider.get());
  }

  /**
   * Static entry point that mirrors the constructor exactly and returns a new factory on each
   * call.
   */
  public static SyncManager_Factory create(
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<MediaItemDao> mediaItemDaoProvider, Provider<MediaFileDao> mediaFileDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaTrackV2Dao> mediaTrackDaoProvider,
      Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<LocalStorageRepo> localStorageRepoProvider,
      Provider<RealdebridRepo> realdebridRepoProvider, Provider<TorboxRepo> torboxRepoProvider,
      Provider<AlldebridRepo> alldebridRepoProvider, Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<WebDavRepo> webDavRepoProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider,
      Provider<MediaTrackRepository> mediaTrackRepositoryProvider,
      Provider<DropboxRepo> dropboxRepoProvider, Provider<GoogleDriveRepo> googleDriveRepoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider) {
    return new SyncManager_Factory(mediaSourceRepositoryProvider, mediaItemDaoProvider, mediaFileDaoProvider, mediaMetadataV2DaoProvider, mediaTrackDaoProvider, syncedFolderV2DaoProvider, sourceInstanceDaoProvider, smbRepoProvider, localStorageRepoProvider, realdebridRepoProvider, torboxRepoProvider, alldebridRepoProvider, premiumizeRepoProvider, webDavRepoProvider, metadataScanManagerProvider, mediaTrackRepositoryProvider, dropboxRepoProvider, googleDriveRepoProvider, tmdbRepositoryProvider, tmdbCollectionRepositoryProvider, userPreferencesRepositoryProvider, homeChannelsManagerProvider);
  }

  /**
   * Within this file each of the twenty-two parameters has a distinct declared type. Passing
   * arguments here in the wrong order would therefore not compile unless the types are related.
   */
  public static SyncManager newInstance(MediaSourceRepository mediaSourceRepository,
      MediaItemDao mediaItemDao, MediaFileDao mediaFileDao,
      MediaMetadataV2Dao mediaMetadataV2Dao, MediaTrackV2Dao mediaTrackDao,
      SyncedFolderV2Dao syncedFolderV2Dao, SourceInstanceDao sourceInstanceDao, SmbRepo smbRepo,
      LocalStorageRepo localStorageRepo, RealdebridRepo realdebridRepo, TorboxRepo torboxRepo,
      AlldebridRepo alldebridRepo, PremiumizeRepo premiumizeRepo, WebDavRepo webDavRepo,
      MetadataScanManager metadataScanManager, MediaTrackRepository mediaTrackRepository,
      DropboxRepo dropboxRepo, GoogleDriveRepo googleDriveRepo, TmdbRepository tmdbRepository,
      TmdbCollectionRepository tmdbCollectionRepository,
      UserPreferencesRepository userPreferencesRepository,
      HomeChannelsManager homeChannelsManager) {
    // The single place that calls the SyncManager constructor, used by both get() and direct
    // callers that already hold the dependencies.
    return new SyncManager(mediaSourceRepository, mediaItemDao, mediaFileDao, mediaMetadataV2Dao, mediaTrackDao, syncedFolderV2Dao, sourceInstanceDao, smbRepo, localStorageRepo, realdebridRepo, torboxRepo, alldebridRepo, premiumizeRepo, webDavRepo, metadataScanManager, mediaTrackRepository, dropboxRepo, googleDriveRepo, tmdbRepository, tmdbCollectionRepository, userPreferencesRepository, homeChannelsManager);
  }
}

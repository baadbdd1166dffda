/*
 * Builds SettingsViewModel for Dagger from 23 dependencies. They span the per-service source
 * repositories, the Dropbox auth manager, user, session and preference repositories, five DAOs,
 * the sync manager, SMB and WebDAV access, the Trakt repository and Android WorkManager. The
 * constructor and create() only store the providers, and get() resolves all 23 in declaration
 * order and passes the results to newInstance(). Field order, parameter order and argument order
 * line up one to one across the constructor, create(), get() and newInstance().
 */
package com.welsaza.tv.ui.settings;

import androidx.work.WorkManager;

import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao;
import com.welsaza.tv.data.db.dao.UserSettingsDao;
import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.source.alldebrid.AlldebridRepo;
import com.welsaza.tv.source.dropbox.DropboxAuthManager;
import com.welsaza.tv.source.dropbox.DropboxRepo;
import com.welsaza.tv.source.googledrive.GoogleDriveRepo;
import com.welsaza.tv.source.premiumize.PremiumizeRepo;
import com.welsaza.tv.source.realdebrid.RealdebridRepo;
import com.welsaza.tv.source.smb.CredentialsManager;
import com.welsaza.tv.source.smb.SmbRepo;
import com.welsaza.tv.source.torbox.TorboxRepo;
import com.welsaza.tv.source.trakt.TraktRepository;
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor;
import com.welsaza.tv.source.webdav.WebDavRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * The first six providers, DropboxRepo through GoogleDriveRepo, are the per-service
   * repositories; they stay unresolved, so building this factory builds none of them.
   */
  private final Provider<DropboxRepo> dropboxRepoProvider;

  private final Provider<RealdebridRepo> realdebridRepoProvider;

  private final Provider<TorboxRepo> torboxRepoProvider;

  private final Provider<AlldebridRepo> alldebridRepoProvider;

  private final Provider<PremiumizeRepo> premiumizeRepoProvider;

  private final Provider<GoogleDriveRepo> googleDriveRepoProvider;

  /**
   * Holds the DropboxAuthManager provider despite the shorter field name; newInstance() receives
   * its value as the seventh argument, authManager.
   */
  private final Provider<DropboxAuthManager> authManagerProvider;

  /**
   * Positions 8 to 12 of the view model constructor: preferences, media sources, credentials,
   * users and user sessions, in this order.
   */
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  /**
   * The five DAO providers, from MediaItemDao to UserSettingsDao, fill positions 13 to 17 and give
   * the view model DAO access in addition to the repositories.
   */
  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  private final Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider;

  private final Provider<UserSettingsDao> userSettingsDaoProvider;

  /**
   * SyncManager, WebDavAuthInterceptor, SmbRepo, WebDavRepo and TraktRepository follow the DAOs at
   * positions 18 to 22.
   */
  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider;

  private final Provider<SmbRepo> smbRepoProvider;

  private final Provider<WebDavRepo> webDavRepoProvider;

  private final Provider<TraktRepository> traktRepositoryProvider;

  /**
   * WorkManager, the 23rd and last dependency, is the only one from androidx rather than the app's
   * own packages.
   */
  private final Provider<WorkManager> workManagerProvider;

  /**
   * Performs assignments only; no provider is called, so a failing dependency surfaces at get()
   * time, not when the factory is created.
   */
  public SettingsViewModel_Factory(Provider<DropboxRepo> dropboxRepoProvider,
      Provider<RealdebridRepo> realdebridRepoProvider,
      Provider<TorboxRepo> torboxRepoProvider,
      Provider<AlldebridRepo> alldebridRepoProvider,
      Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<GoogleDriveRepo> googleDriveRepoProvider,
      Provider<DropboxAuthManager> authManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider,
      Provider<SmbRepo> smbRepoProvider,
      Provider<WebDavRepo> webDavRepoProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    this.dropboxRepoProvider = dropboxRepoProvider;
    this.realdebridRepoProvider = realdebridRepoProvider;
    this.torboxRepoProvider = torboxRepoProvider;
    this.alldebridRepoProvider = alldebridRepoProvider;
    this.premiumizeRepoProvider = premiumizeRepoProvider;
    this.googleDriveRepoProvider = googleDriveRepoProvider;
    this.authManagerProvider = authManagerProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.syncedFolderV2DaoProvider = syncedFolderV2DaoProvider;
    this.userSettingsDaoProvider = userSettingsDaoProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.webDavAuthInterceptorProvider = webDavAuthInterceptorProvider;
    this.smbRepoProvider = smbRepoProvider;
    this.webDavRepoProvider = webDavRepoProvider;
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Calls get() on all 23 providers left to right on every invocation; an exception from any
    // provider aborts construction before later providers are asked. Because newInstance() always
    // runs new, each call returns a distinct SettingsViewModel, while sharing of dependencies
    // across calls follows each binding's scope.
    return newInstance(dropboxRepoProvider.get(), realdebridRepoProvider.get(), torboxRepoProvider.get(), alldebridRepoProvider.get(), premiumizeRepoProvider.get(), googleDriveRepoProvider.get(), authManagerProvider.get(), userPreferencesRepositoryProvider.get(), mediaSourceRepositoryProvider.get(), credentialsManagerProvider.get(), userRepositoryProvider.get(), userSessionRepositoryProvider.get(), mediaItemDaoProvider.get(), mediaMetadataV2DaoProvider.get(), mediaUserStateDaoProvider.get(), syncedFolderV2DaoProvider.get(), userSettingsDaoProvider.get(), syncManagerProvider.get(), webDavAuthInterceptorProvider.get(), smbRepoProvider.get(), webDavRepoProvider.get(), traktRepositoryProvider.get(), workManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor with the same 23 parameters in the same order; because
   * every provider type differs, passing them out of order fails to compile.
   */
  public static SettingsViewModel_Factory create(Provider<DropboxRepo> dropboxRepoProvider,
      Provider<RealdebridRepo> realdebridRepoProvider,
      Provider<TorboxRepo> torboxRepoProvider, Provider<AlldebridRepo> alldebridRepoProvider,
      Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<GoogleDriveRepo> googleDriveRepoProvider,
      Provider<DropboxAuthManager> authManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider,
      Provider<SmbRepo> smbRepoProvider, Provider<WebDavRepo> webDavRepoProvider,
      Provider<TraktRepository> traktRepositoryProvider,
      Provider<WorkManager> workManagerProvider) {
    return new SettingsViewModel_Factory(dropboxRepoProvider, realdebridRepoProvider, torboxRepoProvider, alldebridRepoProvider, premiumizeRepoProvider, googleDriveRepoProvider, authManagerProvider, userPreferencesRepositoryProvider, mediaSourceRepositoryProvider, credentialsManagerProvider, userRepositoryProvider, userSessionRepositoryProvider, mediaItemDaoProvider, mediaMetadataV2DaoProvider, mediaUserStateDaoProvider, syncedFolderV2DaoProvider, userSettingsDaoProvider, syncManagerProvider, webDavAuthInterceptorProvider, smbRepoProvider, webDavRepoProvider, traktRepositoryProvider, workManagerProvider);
  }

  /**
   * Builds the view model from already-resolved dependencies, for callers that bypass providers.
   * For example, the fourth argument must be the AlldebridRepo and the 23rd the WorkManager,
   * exactly as get() passes them.
   */
  public static SettingsViewModel newInstance(DropboxRepo dropboxRepo,
      RealdebridRepo realdebridRepo, TorboxRepo torboxRepo, AlldebridRepo alldebridRepo,
      PremiumizeRepo premiumizeRepo, GoogleDriveRepo googleDriveRepo,
      DropboxAuthManager authManager, UserPreferencesRepository userPreferencesRepository,
      MediaSourceRepository mediaSourceRepository, CredentialsManager credentialsManager,
      UserRepository userRepository, UserSessionRepository userSessionRepository,
      MediaItemDao mediaItemDao, MediaMetadataV2Dao mediaMetadataV2Dao,
      MediaUserStateDao mediaUserStateDao, SyncedFolderV2Dao syncedFolderV2Dao,
      UserSettingsDao userSettingsDao, SyncManager syncManager,
      WebDavAuthInterceptor webDavAuthInterceptor, SmbRepo smbRepo, WebDavRepo webDavRepo,
      TraktRepository traktRepository, WorkManager workManager) {
    // Passes each argument straight to the SettingsViewModel constructor with no checks or
    // defaults, so a null dependency reaches the view model unchanged.
    return new SettingsViewModel(dropboxRepo, realdebridRepo, torboxRepo, alldebridRepo, premiumizeRepo, googleDriveRepo, authManager, userPreferencesRepository, mediaSourceRepository, credentialsManager, userRepository, userSessionRepository, mediaItemDao, mediaMetadataV2Dao, mediaUserStateDao, syncedFolderV2Dao, userSettingsDao, syncManager, webDavAuthInterceptor, smbRepo, webDavRepo, traktRepository, workManager);
  }
}

/*
 * Builds ConnectLocalNetworkViewModel objects for Dagger by keeping one Provider for each of the
 * six constructor dependencies and resolving all of them whenever get() runs. The static create
 * method wraps six providers in a new factory. The static newInstance method takes
 * already-resolved objects and calls the constructor directly, so get() and any caller holding
 * plain objects share one construction path. Every method passes the dependencies in the
 * constructor's order, so adding or reordering a constructor parameter means changing all four
 * signatures together.
 */
package com.welsaza.tv.ui.settings;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.source.smb.CredentialsManager;
import com.welsaza.tv.source.smb.SmbRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectLocalNetworkViewModel_Factory implements Factory<ConnectLocalNetworkViewModel> {
  /**
   * The six provider fields are final and set once in the constructor, and they are read only in
   * get().
   */
  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  private final Provider<SmbRepo> smbRepoProvider;

  public ConnectLocalNetworkViewModel_Factory(
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaFileDao> mediaFileDaoProvider, Provider<SmbRepo> smbRepoProvider) {
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.smbRepoProvider = smbRepoProvider;
  }

  @Override
  public ConnectLocalNetworkViewModel get() {
    // Each call asks every provider again, left to right in constructor order. Whether two view
    // models share a dependency therefore depends on how that provider is scoped, not on this
    // factory.
    return newInstance(mediaSourceRepositoryProvider.get(), credentialsManagerProvider.get(), syncManagerProvider.get(), userPreferencesRepositoryProvider.get(), mediaFileDaoProvider.get(), smbRepoProvider.get());
  }

  public static ConnectLocalNetworkViewModel_Factory create(
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaFileDao> mediaFileDaoProvider, Provider<SmbRepo> smbRepoProvider) {
    // Adds nothing beyond the constructor, and each call yields a separate factory.
    return new ConnectLocalNetworkViewModel_Factory(mediaSourceRepositoryProvider, credentialsManagerProvider, syncManagerProvider, userPreferencesRepositoryProvider, mediaFileDaoProvider, smbRepoProvider);
  }

  public static ConnectLocalNetworkViewModel newInstance(
      MediaSourceRepository mediaSourceRepository, CredentialsManager credentialsManager,
      SyncManager syncManager, UserPreferencesRepository userPreferencesRepository,
      MediaFileDao mediaFileDao, SmbRepo smbRepo) {
    // Resolution already happened in the caller, so this is a plain constructor call.
    return new ConnectLocalNetworkViewModel(mediaSourceRepository, credentialsManager, syncManager, userPreferencesRepository, mediaFileDao, smbRepo);
  }
}

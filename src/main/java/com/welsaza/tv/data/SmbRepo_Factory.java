/*
 * Assembles SmbRepo for Dagger from five providers: the media-metadata DAO, the synced-folder DAO,
 * the local-network-source DAO, a CredentialsManager and a MetadataScanManager. get() resolves
 * them in that order, and newInstance passes them to the constructor by position.
 * MediaTrackRepository_Factory depends on a Provider of SmbRepo. If that provider leads here, a
 * failure while resolving any of these dependencies also shows up when that repository is built.
 */
package com.welsaza.tv.data;

import com.welsaza.tv.data.db.LocalNetworkSourceDao;
import com.welsaza.tv.data.db.MediaMetadataDao;
import com.welsaza.tv.data.db.SyncedFolderDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmbRepo_Factory implements Factory<SmbRepo> {
  private final Provider<MediaMetadataDao> mediaMetadataDaoProvider;

  private final Provider<SyncedFolderDao> syncedFolderDaoProvider;

  private final Provider<LocalNetworkSourceDao> localNetworkSourceDaoProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<MetadataScanManager> metadataScanManagerProvider;

  public SmbRepo_Factory(Provider<MediaMetadataDao> mediaMetadataDaoProvider,
      Provider<SyncedFolderDao> syncedFolderDaoProvider,
      Provider<LocalNetworkSourceDao> localNetworkSourceDaoProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider) {
    this.mediaMetadataDaoProvider = mediaMetadataDaoProvider;
    this.syncedFolderDaoProvider = syncedFolderDaoProvider;
    this.localNetworkSourceDaoProvider = localNetworkSourceDaoProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.metadataScanManagerProvider = metadataScanManagerProvider;
  }

  /**
   * Every call builds a new SmbRepo with the constructor. A single shared instance can only come
   * from the scope of the binding that wraps this factory, not from here.
   */
  @Override
  public SmbRepo get() {
    return newInstance(mediaMetadataDaoProvider.get(), syncedFolderDaoProvider.get(), localNetworkSourceDaoProvider.get(), credentialsManagerProvider.get(), metadataScanManagerProvider.get());
  }

  public static SmbRepo_Factory create(Provider<MediaMetadataDao> mediaMetadataDaoProvider,
      Provider<SyncedFolderDao> syncedFolderDaoProvider,
      Provider<LocalNetworkSourceDao> localNetworkSourceDaoProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider) {
    return new SmbRepo_Factory(mediaMetadataDaoProvider, syncedFolderDaoProvider, localNetworkSourceDaoProvider, credentialsManagerProvider, metadataScanManagerProvider);
  }

  /**
   * The three DAO parameters come first and in this order. The constructor is matched by position,
   * so reordering either side means reordering the other.
   */
  public static SmbRepo newInstance(MediaMetadataDao mediaMetadataDao,
      SyncedFolderDao syncedFolderDao, LocalNetworkSourceDao localNetworkSourceDao,
      CredentialsManager credentialsManager, MetadataScanManager metadataScanManager) {
    return new SmbRepo(mediaMetadataDao, syncedFolderDao, localNetworkSourceDao, credentialsManager, metadataScanManager);
  }
}

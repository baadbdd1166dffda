/*
 * Supplies DropboxRepo to Dagger by pairing five providers with the repository's five constructor
 * parameters. The static create method builds the factory from providers. get() resolves all five
 * and forwards them through newInstance. newInstance can also be called with objects that already
 * exist, which bypasses the providers.
 */
package com.welsaza.tv.data;

import android.content.SharedPreferences;

import com.welsaza.tv.auth.DropboxAuthManager;
import com.welsaza.tv.data.db.MediaMetadataDao;
import com.welsaza.tv.data.db.SyncedFolderDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DropboxRepo_Factory implements Factory<DropboxRepo> {
  private final Provider<DropboxAuthManager> authManagerProvider;

  private final Provider<MediaMetadataDao> metadataDaoProvider;

  private final Provider<SyncedFolderDao> syncedFolderDaoProvider;

  private final Provider<MetadataScanManager> metadataScanManagerProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public DropboxRepo_Factory(Provider<DropboxAuthManager> authManagerProvider,
      Provider<MediaMetadataDao> metadataDaoProvider,
      Provider<SyncedFolderDao> syncedFolderDaoProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider,
      Provider<SharedPreferences> prefsProvider) {
    this.authManagerProvider = authManagerProvider;
    this.metadataDaoProvider = metadataDaoProvider;
    this.syncedFolderDaoProvider = syncedFolderDaoProvider;
    this.metadataScanManagerProvider = metadataScanManagerProvider;
    this.prefsProvider = prefsProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are asked in this order: auth
   * manager, metadata DAO, synced-folder DAO, scan manager, preferences. If one provider throws,
   * construction stops and the providers after it are never called.
   */
  @Override
  public DropboxRepo get() {
    return newInstance(authManagerProvider.get(), metadataDaoProvider.get(), syncedFolderDaoProvider.get(), metadataScanManagerProvider.get(), prefsProvider.get());
  }

  public static DropboxRepo_Factory create(Provider<DropboxAuthManager> authManagerProvider,
      Provider<MediaMetadataDao> metadataDaoProvider,
      Provider<SyncedFolderDao> syncedFolderDaoProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new DropboxRepo_Factory(authManagerProvider, metadataDaoProvider, syncedFolderDaoProvider, metadataScanManagerProvider, prefsProvider);
  }

  /**
   * Parameters are passed by position, so their order must match the DropboxRepo constructor
   * exactly. get() depends on that order.
   */
  public static DropboxRepo newInstance(DropboxAuthManager authManager,
      MediaMetadataDao metadataDao, SyncedFolderDao syncedFolderDao,
      MetadataScanManager metadataScanManager, SharedPreferences prefs) {
    return new DropboxRepo(authManager, metadataDao, syncedFolderDao, metadataScanManager, prefs);
  }
}

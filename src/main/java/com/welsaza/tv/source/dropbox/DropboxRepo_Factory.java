/*
 * Builds DropboxRepo objects for Dagger. It gathers five collaborators: the Dropbox auth manager,
 * three DAOs for source instances, synced folders and media files, and an OkHttpClient. The
 * constructor only stores the providers. Nothing is resolved until get() runs, which reads every
 * provider and passes the results to newInstance.
 */
package com.welsaza.tv.source.dropbox;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.SourceInstanceDao;
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DropboxRepo_Factory implements Factory<DropboxRepo> {
  /**
   * Holding a provider instead of the manager itself delays building DropboxAuthManager until a
   * repo is actually requested.
   */
  private final Provider<DropboxAuthManager> authManagerProvider;

  private final Provider<SourceInstanceDao> sourceInstanceDaoProvider;

  private final Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public DropboxRepo_Factory(Provider<DropboxAuthManager> authManagerProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider,
      Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.authManagerProvider = authManagerProvider;
    this.sourceInstanceDaoProvider = sourceInstanceDaoProvider;
    this.syncedFolderV2DaoProvider = syncedFolderV2DaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public DropboxRepo get() {
    // Providers are resolved left to right in the order newInstance expects, so the DAOs are read
    // after the auth manager and the HTTP client last.
    return newInstance(authManagerProvider.get(), sourceInstanceDaoProvider.get(), syncedFolderV2DaoProvider.get(), mediaFileDaoProvider.get(), okHttpClientProvider.get());
  }

  public static DropboxRepo_Factory create(Provider<DropboxAuthManager> authManagerProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider,
      Provider<SyncedFolderV2Dao> syncedFolderV2DaoProvider,
      Provider<MediaFileDao> mediaFileDaoProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new DropboxRepo_Factory(authManagerProvider, sourceInstanceDaoProvider, syncedFolderV2DaoProvider, mediaFileDaoProvider, okHttpClientProvider);
  }

  /**
   * The parameter order has to mirror the DropboxRepo constructor exactly. Three parameters are
   * DAO types that differ only by name, so reordering them would fail to compile rather than swap
   * values silently.
   */
  public static DropboxRepo newInstance(DropboxAuthManager authManager,
      SourceInstanceDao sourceInstanceDao, SyncedFolderV2Dao syncedFolderV2Dao,
      MediaFileDao mediaFileDao, OkHttpClient okHttpClient) {
    return new DropboxRepo(authManager, sourceInstanceDao, syncedFolderV2Dao, mediaFileDao, okHttpClient);
  }
}

/*
 * Builds ConnectDropboxViewModel objects from two providers. get() resolves both,
 * DropboxAuthManager first and then SourceInstanceDao, and passes them to the static newInstance,
 * which calls the constructor.
 */
package com.welsaza.tv.ui.settings;

import com.welsaza.tv.data.db.dao.SourceInstanceDao;
import com.welsaza.tv.source.dropbox.DropboxAuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectDropboxViewModel_Factory implements Factory<ConnectDropboxViewModel> {
  private final Provider<DropboxAuthManager> dropboxAuthManagerProvider;

  private final Provider<SourceInstanceDao> sourceInstanceDaoProvider;

  /**
   * Only stores the providers; both must be non-null, because get() dereferences them without a
   * check.
   */
  public ConnectDropboxViewModel_Factory(Provider<DropboxAuthManager> dropboxAuthManagerProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider) {
    this.dropboxAuthManagerProvider = dropboxAuthManagerProvider;
    this.sourceInstanceDaoProvider = sourceInstanceDaoProvider;
  }

  @Override
  public ConnectDropboxViewModel get() {
    // Each call queries both providers once, so sharing between view models follows the scope of
    // each binding.
    return newInstance(dropboxAuthManagerProvider.get(), sourceInstanceDaoProvider.get());
  }

  public static ConnectDropboxViewModel_Factory create(
      Provider<DropboxAuthManager> dropboxAuthManagerProvider,
      Provider<SourceInstanceDao> sourceInstanceDaoProvider) {
    return new ConnectDropboxViewModel_Factory(dropboxAuthManagerProvider, sourceInstanceDaoProvider);
  }

  /**
   * Builds the view model from values the caller already holds, bypassing the providers.
   */
  public static ConnectDropboxViewModel newInstance(DropboxAuthManager dropboxAuthManager,
      SourceInstanceDao sourceInstanceDao) {
    return new ConnectDropboxViewModel(dropboxAuthManager, sourceInstanceDao);
  }
}

/*
 * Builds ConnectWebDavViewModel for Dagger from seven dependencies: the WebDAV repository and its
 * auth interceptor, the media source and preference repositories, the credentials manager, the
 * sync manager and the media file DAO. The factory only stores providers. get() resolves all seven
 * and hands them to newInstance(), which calls the view model constructor in the same positional
 * order, and create() is a static alias for the constructor.
 */
package com.welsaza.tv.ui.settings;

import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.source.smb.CredentialsManager;
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor;
import com.welsaza.tv.source.webdav.WebDavRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectWebDavViewModel_Factory implements Factory<ConnectWebDavViewModel> {
  /**
   * Stored providers are not resolved at construction, so creating this factory instantiates none
   * of the seven dependencies; that waits for get().
   */
  private final Provider<WebDavRepo> webDavRepoProvider;

  private final Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaFileDao> mediaFileDaoProvider;

  public ConnectWebDavViewModel_Factory(Provider<WebDavRepo> webDavRepoProvider,
      Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaFileDao> mediaFileDaoProvider) {
    // Only assignments happen here, so a provider that would fail is not noticed until the first
    // get().
    this.webDavRepoProvider = webDavRepoProvider;
    this.webDavAuthInterceptorProvider = webDavAuthInterceptorProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
  }

  @Override
  public ConnectWebDavViewModel get() {
    // Resolves every provider on each call, left to right in field order; if one provider throws,
    // later providers are not queried and no view model is built. Each call yields a new view
    // model, while whether dependencies are shared between view models depends on how each binding
    // is scoped in the component.
    return newInstance(webDavRepoProvider.get(), webDavAuthInterceptorProvider.get(), mediaSourceRepositoryProvider.get(), credentialsManagerProvider.get(), syncManagerProvider.get(), userPreferencesRepositoryProvider.get(), mediaFileDaoProvider.get());
  }

  /**
   * Static equivalent of the constructor with identical parameters in identical order.
   */
  public static ConnectWebDavViewModel_Factory create(Provider<WebDavRepo> webDavRepoProvider,
      Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaFileDao> mediaFileDaoProvider) {
    return new ConnectWebDavViewModel_Factory(webDavRepoProvider, webDavAuthInterceptorProvider, mediaSourceRepositoryProvider, credentialsManagerProvider, syncManagerProvider, userPreferencesRepositoryProvider, mediaFileDaoProvider);
  }

  /**
   * Argument order must match the ConnectWebDavViewModel constructor; since all seven types
   * differ, a mismatch fails to compile rather than swapping dependencies.
   */
  public static ConnectWebDavViewModel newInstance(WebDavRepo webDavRepo,
      WebDavAuthInterceptor webDavAuthInterceptor, MediaSourceRepository mediaSourceRepository,
      CredentialsManager credentialsManager, SyncManager syncManager,
      UserPreferencesRepository userPreferencesRepository, MediaFileDao mediaFileDao) {
    return new ConnectWebDavViewModel(webDavRepo, webDavAuthInterceptor, mediaSourceRepository, credentialsManager, syncManager, userPreferencesRepository, mediaFileDao);
  }
}

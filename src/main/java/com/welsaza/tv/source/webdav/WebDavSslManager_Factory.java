/*
 * Supplies WebDavSslManager objects to Dagger from a media source repository provider and a
 * coroutine scope provider. Each get() reads both providers and passes them through newInstance to
 * the constructor. create() only stores the providers, so no dependency is resolved until get() is
 * called.
 */
package com.welsaza.tv.source.webdav;

import com.welsaza.tv.data.repository.MediaSourceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class WebDavSslManager_Factory implements Factory<WebDavSslManager> {
  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  /**
   * Provides the CoroutineScope handed to the manager. What that scope's lifetime is depends on
   * where this provider is bound.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  public WebDavSslManager_Factory(Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public WebDavSslManager get() {
    // Builds a new manager on every call. Because the scope comes from the provider, managers
    // built by separate calls may share the same scope.
    return newInstance(mediaSourceRepositoryProvider.get(), appScopeProvider.get());
  }

  public static WebDavSslManager_Factory create(
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new WebDavSslManager_Factory(mediaSourceRepositoryProvider, appScopeProvider);
  }

  /**
   * Direct path to the constructor, repository first and scope second.
   */
  public static WebDavSslManager newInstance(MediaSourceRepository mediaSourceRepository,
      CoroutineScope appScope) {
    return new WebDavSslManager(mediaSourceRepository, appScope);
  }
}

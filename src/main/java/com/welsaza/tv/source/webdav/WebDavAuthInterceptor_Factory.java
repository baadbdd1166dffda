/*
 * Supplies WebDavAuthInterceptor objects to Dagger from two providers, one for the media source
 * repository and one for the credentials manager. Each get() call reads both providers at that
 * moment and passes the values to newInstance, which calls the interceptor's constructor. create()
 * wraps the providers in a factory, and newInstance can be called directly when the dependencies
 * are already in hand.
 */
package com.welsaza.tv.source.webdav;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.source.smb.CredentialsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebDavAuthInterceptor_Factory implements Factory<WebDavAuthInterceptor> {
  /**
   * Not read until get() runs, so whether the repository is shared or rebuilt depends on how this
   * provider is scoped.
   */
  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  public WebDavAuthInterceptor_Factory(
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider) {
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public WebDavAuthInterceptor get() {
    // Every call builds a new interceptor, and the provider values are passed in the constructor's
    // parameter order.
    return newInstance(mediaSourceRepositoryProvider.get(), credentialsManagerProvider.get());
  }

  public static WebDavAuthInterceptor_Factory create(
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider) {
    return new WebDavAuthInterceptor_Factory(mediaSourceRepositoryProvider, credentialsManagerProvider);
  }

  /**
   * Skips the providers completely, so the caller must supply both dependencies itself.
   */
  public static WebDavAuthInterceptor newInstance(MediaSourceRepository mediaSourceRepository,
      CredentialsManager credentialsManager) {
    return new WebDavAuthInterceptor(mediaSourceRepository, credentialsManager);
  }
}

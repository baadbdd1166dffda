/*
 * Supplies WebDavRepo objects to Dagger. It keeps providers for the media source repository and
 * the credentials manager, and each get() reads both and passes them through newInstance to the
 * WebDavRepo constructor. create() only wraps the providers, so nothing is resolved until get() is
 * called.
 */
package com.welsaza.tv.source.webdav;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.source.smb.CredentialsManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebDavRepo_Factory implements Factory<WebDavRepo> {
  /**
   * Read again on every get(), so the factory itself holds no repository instance.
   */
  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<CredentialsManager> credentialsManagerProvider;

  public WebDavRepo_Factory(Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider) {
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.credentialsManagerProvider = credentialsManagerProvider;
  }

  @Override
  public WebDavRepo get() {
    // Returns a new WebDavRepo each time. Any sharing of dependency instances comes from the
    // providers, not from this method.
    return newInstance(mediaSourceRepositoryProvider.get(), credentialsManagerProvider.get());
  }

  public static WebDavRepo_Factory create(
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<CredentialsManager> credentialsManagerProvider) {
    return new WebDavRepo_Factory(mediaSourceRepositoryProvider, credentialsManagerProvider);
  }

  /**
   * Calls the constructor directly with arguments in its declared order, for callers that already
   * hold both dependencies.
   */
  public static WebDavRepo newInstance(MediaSourceRepository mediaSourceRepository,
      CredentialsManager credentialsManager) {
    return new WebDavRepo(mediaSourceRepository, credentialsManager);
  }
}

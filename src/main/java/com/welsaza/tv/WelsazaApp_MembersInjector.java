/*
 * Sets seven fields of an existing WelsazaApp instance from providers. The constructor and create
 * only store the providers. Later, injectMembers asks each provider for a value and passes it to
 * the matching static inject method, which assigns the field. The static methods can also be
 * called on their own to set a single field.
 */
package com.welsaza.tv;

import androidx.hilt.work.HiltWorkerFactory;

import com.welsaza.tv.source.dropbox.DropboxImageFetcher;
import com.welsaza.tv.source.googledrive.GoogleDriveAuthInterceptor;
import com.welsaza.tv.source.smb.SmbImageFetcher;
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor;
import com.welsaza.tv.source.webdav.WebDavSslManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injectable fields of an already constructed WelsazaApp. Each field receives whatever
 * its provider returns at the moment injectMembers runs, not at the moment this injector is built.
 */
public final class WelsazaApp_MembersInjector implements MembersInjector<WelsazaApp> {
  /**
   * Each provider is stored unresolved; none is asked for a value until injectMembers runs.
   */
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<AppLifecycleObserver> appLifecycleObserverProvider;

  private final Provider<SmbImageFetcher.Factory> smbImageFetcherFactoryProvider;

  private final Provider<DropboxImageFetcher.Factory> dropboxImageFetcherFactoryProvider;

  private final Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider;

  private final Provider<GoogleDriveAuthInterceptor> googleDriveAuthInterceptorProvider;

  private final Provider<WebDavSslManager> webDavSslManagerProvider;

  /**
   * Each provider is stored exactly as given. A null provider is not rejected here, but it fails
   * with a NullPointerException when injectMembers calls get on it.
   */
  public WelsazaApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<SmbImageFetcher.Factory> smbImageFetcherFactoryProvider,
      Provider<DropboxImageFetcher.Factory> dropboxImageFetcherFactoryProvider,
      Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider,
      Provider<GoogleDriveAuthInterceptor> googleDriveAuthInterceptorProvider,
      Provider<WebDavSslManager> webDavSslManagerProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.appLifecycleObserverProvider = appLifecycleObserverProvider;
    this.smbImageFetcherFactoryProvider = smbImageFetcherFactoryProvider;
    this.dropboxImageFetcherFactoryProvider = dropboxImageFetcherFactoryProvider;
    this.webDavAuthInterceptorProvider = webDavAuthInterceptorProvider;
    this.googleDriveAuthInterceptorProvider = googleDriveAuthInterceptorProvider;
    this.webDavSslManagerProvider = webDavSslManagerProvider;
  }

  /**
   * Does the same as the constructor, but returns the result typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<WelsazaApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AppLifecycleObserver> appLifecycleObserverProvider,
      Provider<SmbImageFetcher.Factory> smbImageFetcherFactoryProvider,
      Provider<DropboxImageFetcher.Factory> dropboxImageFetcherFactoryProvider,
      Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider,
      Provider<GoogleDriveAuthInterceptor> googleDriveAuthInterceptorProvider,
      Provider<WebDavSslManager> webDavSslManagerProvider) {
    return new WelsazaApp_MembersInjector(workerFactoryProvider, appLifecycleObserverProvider, smbImageFetcherFactoryProvider, dropboxImageFetcherFactoryProvider, webDavAuthInterceptorProvider, googleDriveAuthInterceptorProvider, webDavSslManagerProvider);
  }

  @Override
  public void injectMembers(WelsazaApp instance) {
    // Fields are set one after another in this fixed order. If a provider throws, the fields
    // already set keep their new values and the rest are left as they were.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectAppLifecycleObserver(instance, appLifecycleObserverProvider.get());
    injectSmbImageFetcherFactory(instance, smbImageFetcherFactoryProvider.get());
    injectDropboxImageFetcherFactory(instance, dropboxImageFetcherFactoryProvider.get());
    injectWebDavAuthInterceptor(instance, webDavAuthInterceptorProvider.get());
    injectGoogleDriveAuthInterceptor(instance, googleDriveAuthInterceptorProvider.get());
    injectWebDavSslManager(instance, webDavSslManagerProvider.get());
  }

  /**
   * Writes the field directly, so the field on WelsazaApp must not be private. A caller can use
   * this static form to set one field without touching the other providers.
   */
  public static void injectWorkerFactory(WelsazaApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  /**
   * Like the other static inject methods, this overwrites any value already in the field. Calling
   * injectMembers twice therefore replaces all seven fields with whatever the providers return the
   * second time.
   */
  public static void injectAppLifecycleObserver(WelsazaApp instance,
      AppLifecycleObserver appLifecycleObserver) {
    instance.appLifecycleObserver = appLifecycleObserver;
  }

  public static void injectSmbImageFetcherFactory(WelsazaApp instance,
      SmbImageFetcher.Factory smbImageFetcherFactory) {
    instance.smbImageFetcherFactory = smbImageFetcherFactory;
  }

  public static void injectDropboxImageFetcherFactory(WelsazaApp instance,
      DropboxImageFetcher.Factory dropboxImageFetcherFactory) {
    instance.dropboxImageFetcherFactory = dropboxImageFetcherFactory;
  }

  public static void injectWebDavAuthInterceptor(WelsazaApp instance,
      WebDavAuthInterceptor webDavAuthInterceptor) {
    instance.webDavAuthInterceptor = webDavAuthInterceptor;
  }

  public static void injectGoogleDriveAuthInterceptor(WelsazaApp instance,
      GoogleDriveAuthInterceptor googleDriveAuthInterceptor) {
    instance.googleDriveAuthInterceptor = googleDriveAuthInterceptor;
  }

  public static void injectWebDavSslManager(WelsazaApp instance,
      WebDavSslManager webDavSslManager) {
    // This field is set last, so it stays unassigned whenever any earlier provider in
    // injectMembers throws.
    instance.webDavSslManager = webDavSslManager;
  }
}

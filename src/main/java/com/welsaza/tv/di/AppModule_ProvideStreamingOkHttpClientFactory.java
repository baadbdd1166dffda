/*
 * Produces an OkHttpClient from a WebDavAuthInterceptor, a GoogleDriveAuthInterceptor and a
 * WebDavSslManager, which get() resolves and hands to the module method. The product type is plain
 * OkHttpClient, the same as the dependency-free client factory, and nothing in this class tells
 * the two apart, so which client a consumer receives depends on which factory the graph wires to
 * it.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.source.googledrive.GoogleDriveAuthInterceptor;
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor;
import com.welsaza.tv.source.webdav.WebDavSslManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves its dependencies and asks the module's single INSTANCE for an OkHttpClient.
 */
public final class AppModule_ProvideStreamingOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Held as providers so the interceptors and SSL manager are resolved only when a client is
   * requested.
   */
  private final Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider;
  private final Provider<GoogleDriveAuthInterceptor> googleDriveAuthInterceptorProvider;
  private final Provider<WebDavSslManager> webDavSslManagerProvider;

  public AppModule_ProvideStreamingOkHttpClientFactory(Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider, Provider<GoogleDriveAuthInterceptor> googleDriveAuthInterceptorProvider, Provider<WebDavSslManager> webDavSslManagerProvider) {
    this.webDavAuthInterceptorProvider = webDavAuthInterceptorProvider;
    this.googleDriveAuthInterceptorProvider = googleDriveAuthInterceptorProvider;
    this.webDavSslManagerProvider = webDavSslManagerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Resolves the three providers in parameter order and calls the module method each time, so
    // this factory itself never reuses a previously built client.
    return provideStreamingOkHttpClient(webDavAuthInterceptorProvider.get(), googleDriveAuthInterceptorProvider.get(), webDavSslManagerProvider.get());
  }

  /**
   * Gives the same result as the constructor with the providers in the same order.
   */
  public static AppModule_ProvideStreamingOkHttpClientFactory create(Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider, Provider<GoogleDriveAuthInterceptor> googleDriveAuthInterceptorProvider, Provider<WebDavSslManager> webDavSslManagerProvider) {
    return new AppModule_ProvideStreamingOkHttpClientFactory(webDavAuthInterceptorProvider, googleDriveAuthInterceptorProvider, webDavSslManagerProvider);
  }

  /**
   * A null return throws NullPointerException, so the failure surfaces at injection time.
   */
  public static OkHttpClient provideStreamingOkHttpClient(WebDavAuthInterceptor webDavAuthInterceptor, GoogleDriveAuthInterceptor googleDriveAuthInterceptor, WebDavSslManager webDavSslManager) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStreamingOkHttpClient(webDavAuthInterceptor, googleDriveAuthInterceptor, webDavSslManager));
  }
}

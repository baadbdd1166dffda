/*
 * Supplies an OkHttpClient for Google Drive by passing a base OkHttpClient and a
 * GoogleDriveAuthInterceptor to AppModule.provideGoogleDriveOkHttpClient, and fails if that call
 * returns null. Both providers are read on each get, the base client first and then the
 * interceptor.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.source.googledrive.GoogleDriveAuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideGoogleDriveOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<GoogleDriveAuthInterceptor> interceptorProvider;

  public AppModule_ProvideGoogleDriveOkHttpClientFactory(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GoogleDriveAuthInterceptor> interceptorProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideGoogleDriveOkHttpClient(okHttpClientProvider.get(), interceptorProvider.get());
  }

  public static AppModule_ProvideGoogleDriveOkHttpClientFactory create(
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<GoogleDriveAuthInterceptor> interceptorProvider) {
    return new AppModule_ProvideGoogleDriveOkHttpClientFactory(okHttpClientProvider, interceptorProvider);
  }

  /**
   * Takes concrete instances so the client can be assembled without providers. The resulting
   * client comes wholly from AppModule, and a null return throws at injection time instead of at
   * the first request.
   */
  public static OkHttpClient provideGoogleDriveOkHttpClient(OkHttpClient okHttpClient,
      GoogleDriveAuthInterceptor interceptor) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGoogleDriveOkHttpClient(okHttpClient, interceptor));
  }
}

/*
 * Exposes the app module's TraktApi as a Factory, fed by a provider of OkHttpClient that is read
 * only when get() is called.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.TraktApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves OkHttpClient and asks the module's single INSTANCE for a TraktApi.
 */
public final class AppModule_ProvideTraktApiFactory implements Factory<TraktApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideTraktApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public TraktApi get() {
    // The client is resolved before the module call, so a failure in its provider surfaces here
    // first.
    return provideTraktApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideTraktApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideTraktApiFactory(okHttpClientProvider);
  }

  /**
   * Throws NullPointerException on a null TraktApi from the module.
   */
  public static TraktApi provideTraktApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTraktApi(okHttpClient));
  }
}

/*
 * Provides TorboxApi from the app module, with the OkHttpClient it depends on looked up from a
 * provider at request time.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.TorboxApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves OkHttpClient and asks the module's single INSTANCE for a TorboxApi.
 */
public final class AppModule_ProvideTorboxApiFactory implements Factory<TorboxApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Only the provider is kept; the client is not requested during construction.
   */
  public AppModule_ProvideTorboxApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public TorboxApi get() {
    return provideTorboxApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideTorboxApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideTorboxApiFactory(okHttpClientProvider);
  }

  /**
   * Shared by get() and direct callers; throws NullPointerException if the module returns null.
   */
  public static TorboxApi provideTorboxApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTorboxApi(okHttpClient));
  }
}

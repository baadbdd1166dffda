/*
 * Supplies TmdbApi by pulling an OkHttpClient from its provider and handing it to the app module.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.TmdbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves OkHttpClient and asks the module's single INSTANCE for a TmdbApi.
 */
public final class AppModule_ProvideTmdbApiFactory implements Factory<TmdbApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Storing the provider rather than a client defers resolving the client to get().
   */
  public AppModule_ProvideTmdbApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public TmdbApi get() {
    return provideTmdbApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideTmdbApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideTmdbApiFactory(okHttpClientProvider);
  }

  /**
   * Usable directly with a client in hand; the null check throws NullPointerException if the
   * module gives null.
   */
  public static TmdbApi provideTmdbApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTmdbApi(okHttpClient));
  }
}

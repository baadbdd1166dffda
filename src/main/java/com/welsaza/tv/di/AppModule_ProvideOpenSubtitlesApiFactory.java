/*
 * Lets a component obtain OpenSubtitlesApi lazily: the factory holds only a provider for
 * OkHttpClient and reaches the module when get() is called.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.OpenSubtitlesApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves OkHttpClient and asks the module's single INSTANCE for an OpenSubtitlesApi.
 */
public final class AppModule_ProvideOpenSubtitlesApiFactory implements Factory<OpenSubtitlesApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * The provider is stored, not resolved, so building this factory does not yet request an
   * OkHttpClient.
   */
  public AppModule_ProvideOpenSubtitlesApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public OpenSubtitlesApi get() {
    return provideOpenSubtitlesApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideOpenSubtitlesApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideOpenSubtitlesApiFactory(okHttpClientProvider);
  }

  /**
   * Static entry for callers that already hold a client; it throws NullPointerException if the
   * module returns null.
   */
  public static OpenSubtitlesApi provideOpenSubtitlesApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOpenSubtitlesApi(okHttpClient));
  }
}

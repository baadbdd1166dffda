/*
 * Supplies IntroDbApi by passing the injected OkHttpClient to AppModule.INSTANCE.provideIntroDbApi
 * and rejecting a null result.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.IntroDbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideIntroDbApiFactory implements Factory<IntroDbApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideIntroDbApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public IntroDbApi get() {
    // Nothing is cached here: each call reads the client provider and builds through AppModule
    // again. Any reuse depends on how this binding and the client binding are scoped.
    return provideIntroDbApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideIntroDbApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideIntroDbApiFactory(okHttpClientProvider);
  }

  public static IntroDbApi provideIntroDbApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideIntroDbApi(okHttpClient));
  }
}

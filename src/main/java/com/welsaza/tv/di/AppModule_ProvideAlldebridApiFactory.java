/*
 * Supplies AlldebridApi by passing the injected OkHttpClient to
 * AppModule.INSTANCE.provideAlldebridApi and rejecting a null result.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.AlldebridApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideAlldebridApiFactory implements Factory<AlldebridApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideAlldebridApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public AlldebridApi get() {
    return provideAlldebridApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideAlldebridApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideAlldebridApiFactory(okHttpClientProvider);
  }

  /**
   * checkNotNullFromProvides throws if the module method returns null. That makes a null result
   * fail at injection time instead of later, at the first API call.
   */
  public static AlldebridApi provideAlldebridApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAlldebridApi(okHttpClient));
  }
}

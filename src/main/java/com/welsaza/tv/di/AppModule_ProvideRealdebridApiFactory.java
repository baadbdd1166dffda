/*
 * Supplies RealdebridApi from the app module, with the OkHttpClient it needs read from an injected
 * provider on each request.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.RealdebridApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves OkHttpClient and asks the module's single INSTANCE for a RealdebridApi.
 */
public final class AppModule_ProvideRealdebridApiFactory implements Factory<RealdebridApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideRealdebridApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public RealdebridApi get() {
    // The client is resolved first and then passed to the static method, so a failure in the
    // client's provider surfaces here before the module runs.
    return provideRealdebridApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideRealdebridApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideRealdebridApiFactory(okHttpClientProvider);
  }

  /**
   * Throws NullPointerException if the module returns null.
   */
  public static RealdebridApi provideRealdebridApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRealdebridApi(okHttpClient));
  }
}

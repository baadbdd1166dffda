/*
 * Wraps the app module's ApiService provider so a component can ask for one on demand, passing it
 * the OkHttpClient taken from another provider.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.ApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves OkHttpClient and asks the module's single INSTANCE for an ApiService.
 */
public final class AppModule_ProvideApiServiceFactory implements Factory<ApiService> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideApiServiceFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public ApiService get() {
    // Nothing is cached here, so each call fetches the client and calls the module again; reuse of
    // one ApiService depends on how the caller wraps this factory.
    return provideApiService(okHttpClientProvider.get());
  }

  public static AppModule_ProvideApiServiceFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideApiServiceFactory(okHttpClientProvider);
  }

  public static ApiService provideApiService(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideApiService(okHttpClient));
  }
}

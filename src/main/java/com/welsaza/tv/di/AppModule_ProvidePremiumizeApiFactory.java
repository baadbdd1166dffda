/*
 * Connects the app module's PremiumizeApi provider to dependency lookup, passing in an
 * OkHttpClient taken from its own provider at request time.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.PremiumizeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Each get() resolves OkHttpClient and asks the module's single INSTANCE for a PremiumizeApi.
 */
public final class AppModule_ProvidePremiumizeApiFactory implements Factory<PremiumizeApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  /**
   * The constructor only keeps the provider; no client or API object is requested until get()
   * runs.
   */
  public AppModule_ProvidePremiumizeApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public PremiumizeApi get() {
    return providePremiumizeApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvidePremiumizeApiFactory create(Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvidePremiumizeApiFactory(okHttpClientProvider);
  }

  /**
   * Both get() and direct callers pass through the null check, which throws NullPointerException
   * if the module yields null.
   */
  public static PremiumizeApi providePremiumizeApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePremiumizeApi(okHttpClient));
  }
}

/*
 * Supplies GoogleOAuthTokenApi by passing the injected OkHttpClient to
 * AppModule.INSTANCE.provideGoogleOAuthTokenApi. A null result is rejected.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.GoogleOAuthTokenApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideGoogleOAuthTokenApiFactory implements Factory<GoogleOAuthTokenApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AppModule_ProvideGoogleOAuthTokenApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public GoogleOAuthTokenApi get() {
    // Each get fetches a client and asks AppModule for a new API object. Any sharing of that
    // object comes from how this binding is scoped, not from this class.
    return provideGoogleOAuthTokenApi(okHttpClientProvider.get());
  }

  public static AppModule_ProvideGoogleOAuthTokenApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AppModule_ProvideGoogleOAuthTokenApiFactory(okHttpClientProvider);
  }

  /**
   * Throws if the module returns null, so a missing API object fails during injection.
   */
  public static GoogleOAuthTokenApi provideGoogleOAuthTokenApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGoogleOAuthTokenApi(okHttpClient));
  }
}

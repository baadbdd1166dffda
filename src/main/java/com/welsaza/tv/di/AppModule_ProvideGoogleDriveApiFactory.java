/*
 * Supplies GoogleDriveApi, built by AppModule from the OkHttpClient that the injected provider
 * returns. A null result throws.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.network.GoogleDriveApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideGoogleDriveApiFactory implements Factory<GoogleDriveApi> {
  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideGoogleDriveApiFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public GoogleDriveApi get() {
    // A client is requested on each get, and this factory keeps nothing between calls. Whether
    // several API objects share one client therefore depends on how the client provider is scoped.
    return provideGoogleDriveApi(clientProvider.get());
  }

  public static AppModule_ProvideGoogleDriveApiFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideGoogleDriveApiFactory(clientProvider);
  }

  public static GoogleDriveApi provideGoogleDriveApi(OkHttpClient client) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGoogleDriveApi(client));
  }
}

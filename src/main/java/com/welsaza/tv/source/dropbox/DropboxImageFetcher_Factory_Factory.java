/*
 * Produces the nested Factory class declared inside DropboxImageFetcher, not a fetcher itself, so
 * this is a factory that yields a factory. It pairs a DropboxRepo with an OkHttpClient, both
 * resolved from providers when get() runs.
 */
package com.welsaza.tv.source.dropbox;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DropboxImageFetcher_Factory_Factory implements Factory<DropboxImageFetcher.Factory> {
  private final Provider<DropboxRepo> dropboxRepoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public DropboxImageFetcher_Factory_Factory(Provider<DropboxRepo> dropboxRepoProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.dropboxRepoProvider = dropboxRepoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public DropboxImageFetcher.Factory get() {
    return newInstance(dropboxRepoProvider.get(), okHttpClientProvider.get());
  }

  public static DropboxImageFetcher_Factory_Factory create(
      Provider<DropboxRepo> dropboxRepoProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new DropboxImageFetcher_Factory_Factory(dropboxRepoProvider, okHttpClientProvider);
  }

  public static DropboxImageFetcher.Factory newInstance(DropboxRepo dropboxRepo,
      OkHttpClient okHttpClient) {
    // Every call constructs a new DropboxImageFetcher.Factory, with the repo and the HTTP client
    // in that order.
    return new DropboxImageFetcher.Factory(dropboxRepo, okHttpClient);
  }
}

/*
 * Builds GoogleDriveRepo objects for Dagger from a single GoogleDriveApi provider, which is
 * resolved only when get() runs.
 */
package com.welsaza.tv.source.googledrive;

import com.welsaza.tv.network.GoogleDriveApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleDriveRepo_Factory implements Factory<GoogleDriveRepo> {
  private final Provider<GoogleDriveApi> apiProvider;

  public GoogleDriveRepo_Factory(Provider<GoogleDriveApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public GoogleDriveRepo get() {
    // Every call reads the API provider and constructs a new repo around the result.
    return newInstance(apiProvider.get());
  }

  public static GoogleDriveRepo_Factory create(Provider<GoogleDriveApi> apiProvider) {
    return new GoogleDriveRepo_Factory(apiProvider);
  }

  public static GoogleDriveRepo newInstance(GoogleDriveApi api) {
    return new GoogleDriveRepo(api);
  }
}

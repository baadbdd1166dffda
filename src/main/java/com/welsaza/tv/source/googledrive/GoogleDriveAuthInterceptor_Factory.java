/*
 * Builds GoogleDriveAuthInterceptor objects for Dagger from a provider of GoogleDriveAuthManager.
 * The manager is resolved only when get() runs.
 */
package com.welsaza.tv.source.googledrive;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleDriveAuthInterceptor_Factory implements Factory<GoogleDriveAuthInterceptor> {
  private final Provider<GoogleDriveAuthManager> authManagerProvider;

  public GoogleDriveAuthInterceptor_Factory(Provider<GoogleDriveAuthManager> authManagerProvider) {
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public GoogleDriveAuthInterceptor get() {
    // Every call resolves the auth manager again and wraps it in a new interceptor. Whether
    // interceptors share one manager depends on how that provider is scoped.
    return newInstance(authManagerProvider.get());
  }

  public static GoogleDriveAuthInterceptor_Factory create(
      Provider<GoogleDriveAuthManager> authManagerProvider) {
    return new GoogleDriveAuthInterceptor_Factory(authManagerProvider);
  }

  public static GoogleDriveAuthInterceptor newInstance(GoogleDriveAuthManager authManager) {
    return new GoogleDriveAuthInterceptor(authManager);
  }
}

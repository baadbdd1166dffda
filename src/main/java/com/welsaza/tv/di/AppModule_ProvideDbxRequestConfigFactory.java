/*
 * Supplies a DbxRequestConfig from AppModule, which needs no inputs, and rejects a null result.
 */
package com.welsaza.tv.di;

import com.dropbox.core.DbxRequestConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideDbxRequestConfigFactory implements Factory<DbxRequestConfig> {
  @Override
  public DbxRequestConfig get() {
    return provideDbxRequestConfig();
  }

  public static AppModule_ProvideDbxRequestConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DbxRequestConfig provideDbxRequestConfig() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDbxRequestConfig());
  }

  /**
   * The holder class delays creating the single factory until create is first called. Class
   * initialization makes sure that creation happens only once.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideDbxRequestConfigFactory INSTANCE = new AppModule_ProvideDbxRequestConfigFactory();
  }
}

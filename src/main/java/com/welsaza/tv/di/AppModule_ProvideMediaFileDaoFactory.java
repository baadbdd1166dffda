/*
 * Supplies MediaFileDao by asking AppModule for it from the AppDatabase the provider returns, and
 * throws if the module returns null.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaFileDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMediaFileDaoFactory implements Factory<MediaFileDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideMediaFileDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaFileDao get() {
    return provideMediaFileDao(dbProvider.get());
  }

  public static AppModule_ProvideMediaFileDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideMediaFileDaoFactory(dbProvider);
  }

  /**
   * Takes a concrete database, so the DAO can be obtained without a provider. A null from
   * AppModule fails here instead of at the first query.
   */
  public static MediaFileDao provideMediaFileDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaFileDao(db));
  }
}

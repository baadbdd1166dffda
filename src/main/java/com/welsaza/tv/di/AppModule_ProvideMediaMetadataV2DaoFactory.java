/*
 * Supplies MediaMetadataV2Dao by asking AppModule for it from the AppDatabase the provider
 * returns, and throws if the module returns null.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMediaMetadataV2DaoFactory implements Factory<MediaMetadataV2Dao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideMediaMetadataV2DaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaMetadataV2Dao get() {
    // Each call reads the database provider and asks AppModule again. This class caches nothing,
    // so any DAO reuse depends on how the binding is scoped.
    return provideMediaMetadataV2Dao(dbProvider.get());
  }

  public static AppModule_ProvideMediaMetadataV2DaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideMediaMetadataV2DaoFactory(dbProvider);
  }

  public static MediaMetadataV2Dao provideMediaMetadataV2Dao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaMetadataV2Dao(db));
  }
}

/*
 * Supplies MediaCollectionV2Dao by asking AppModule for it from the AppDatabase the provider
 * returns, and throws if the module returns null.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMediaCollectionV2DaoFactory implements Factory<MediaCollectionV2Dao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideMediaCollectionV2DaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaCollectionV2Dao get() {
    // The database is fetched from its provider on every call, so this factory stores neither the
    // database nor the DAO. Any reuse of either comes from how those bindings are scoped.
    return provideMediaCollectionV2Dao(dbProvider.get());
  }

  public static AppModule_ProvideMediaCollectionV2DaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideMediaCollectionV2DaoFactory(dbProvider);
  }

  public static MediaCollectionV2Dao provideMediaCollectionV2Dao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaCollectionV2Dao(db));
  }
}

/*
 * Supplies MediaTrackV2Dao by asking AppModule for it from the AppDatabase the provider returns,
 * and throws if the module returns null.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMediaTrackV2DaoFactory implements Factory<MediaTrackV2Dao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideMediaTrackV2DaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaTrackV2Dao get() {
    return provideMediaTrackV2Dao(dbProvider.get());
  }

  public static AppModule_ProvideMediaTrackV2DaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideMediaTrackV2DaoFactory(dbProvider);
  }

  /**
   * Takes a concrete database, so the DAO can be obtained without a provider. A null from
   * AppModule fails here instead of at the first query.
   */
  public static MediaTrackV2Dao provideMediaTrackV2Dao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaTrackV2Dao(db));
  }
}

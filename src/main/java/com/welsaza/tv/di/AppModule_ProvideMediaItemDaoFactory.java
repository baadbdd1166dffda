/*
 * Supplies MediaItemDao by taking the AppDatabase from its provider and letting the app module
 * pull the DAO out of it.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaItemDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves AppDatabase and asks the module's single INSTANCE for a MediaItemDao.
 */
public final class AppModule_ProvideMediaItemDaoFactory implements Factory<MediaItemDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideMediaItemDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaItemDao get() {
    return provideMediaItemDao(dbProvider.get());
  }

  public static AppModule_ProvideMediaItemDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideMediaItemDaoFactory(dbProvider);
  }

  /**
   * get() delegates here, so a direct call with a database in hand shares the same check, which
   * turns a null DAO into a NullPointerException.
   */
  public static MediaItemDao provideMediaItemDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaItemDao(db));
  }
}

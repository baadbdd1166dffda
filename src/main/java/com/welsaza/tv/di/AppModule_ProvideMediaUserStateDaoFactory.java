/*
 * Turns the app module's MediaUserStateDao provider into a Factory, reading the AppDatabase from a
 * provider only when a DAO is asked for.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves AppDatabase and asks the module's single INSTANCE for a MediaUserStateDao.
 */
public final class AppModule_ProvideMediaUserStateDaoFactory implements Factory<MediaUserStateDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideMediaUserStateDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaUserStateDao get() {
    return provideMediaUserStateDao(dbProvider.get());
  }

  public static AppModule_ProvideMediaUserStateDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideMediaUserStateDaoFactory(dbProvider);
  }

  /**
   * get() delegates here, so a direct call with a database already in hand and a call through the
   * factory get the same null check, which throws NullPointerException on a null DAO.
   */
  public static MediaUserStateDao provideMediaUserStateDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaUserStateDao(db));
  }
}

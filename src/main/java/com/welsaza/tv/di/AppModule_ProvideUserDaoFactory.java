/*
 * Hands out the app module's UserDao, taken from an AppDatabase obtained through a provider when
 * get() runs.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.UserDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves AppDatabase and asks the module's single INSTANCE for an UserDao.
 */
public final class AppModule_ProvideUserDaoFactory implements Factory<UserDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideUserDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public UserDao get() {
    // The database is fetched first; the module call and its null check only happen once that
    // succeeds.
    return provideUserDao(dbProvider.get());
  }

  public static AppModule_ProvideUserDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideUserDaoFactory(dbProvider);
  }

  public static UserDao provideUserDao(AppDatabase db) {
    // A null UserDao from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserDao(db));
  }
}

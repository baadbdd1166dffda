/*
 * Exposes the app module's PersonDao as a Factory whose only input is a provider of the
 * AppDatabase.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.PersonDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves AppDatabase and asks the module's single INSTANCE for a PersonDao.
 */
public final class AppModule_ProvidePersonDaoFactory implements Factory<PersonDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvidePersonDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PersonDao get() {
    return providePersonDao(dbProvider.get());
  }

  /**
   * Each create() returns a new factory bound to the given database provider.
   */
  public static AppModule_ProvidePersonDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvidePersonDaoFactory(dbProvider);
  }

  public static PersonDao providePersonDao(AppDatabase db) {
    // A null PersonDao from the module is turned into a NullPointerException here, so get() never
    // returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePersonDao(db));
  }
}

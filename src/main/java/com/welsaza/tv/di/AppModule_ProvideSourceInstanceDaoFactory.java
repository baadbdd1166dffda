/*
 * Provides SourceInstanceDao from the app module, reading the AppDatabase through a provider so
 * the database is only asked for when a DAO is needed.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.SourceInstanceDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves AppDatabase and asks the module's single INSTANCE for a SourceInstanceDao.
 */
public final class AppModule_ProvideSourceInstanceDaoFactory implements Factory<SourceInstanceDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideSourceInstanceDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SourceInstanceDao get() {
    return provideSourceInstanceDao(dbProvider.get());
  }

  /**
   * Returns a new factory each time, holding only the given database provider.
   */
  public static AppModule_ProvideSourceInstanceDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideSourceInstanceDaoFactory(dbProvider);
  }

  public static SourceInstanceDao provideSourceInstanceDao(AppDatabase db) {
    // Throws NullPointerException if the module returns a null DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSourceInstanceDao(db));
  }
}

/*
 * Supplies MediaItemCreditDao by asking AppModule for it from the AppDatabase the provider
 * returns, and throws if the module returns null.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaItemCreditDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideMediaItemCreditDaoFactory implements Factory<MediaItemCreditDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideMediaItemCreditDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MediaItemCreditDao get() {
    // Each call reads the database provider and asks AppModule again. This class caches nothing,
    // so any DAO reuse depends on how the binding is scoped.
    return provideMediaItemCreditDao(dbProvider.get());
  }

  public static AppModule_ProvideMediaItemCreditDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideMediaItemCreditDaoFactory(dbProvider);
  }

  public static MediaItemCreditDao provideMediaItemCreditDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMediaItemCreditDao(db));
  }
}

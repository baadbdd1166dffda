/*
 * Makes the app module's SyncedFolderV2Dao available as a Factory, with the AppDatabase it is
 * drawn from coming from a provider.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves AppDatabase and asks the module's single INSTANCE for a SyncedFolderV2Dao.
 */
public final class AppModule_ProvideSyncedFolderV2DaoFactory implements Factory<SyncedFolderV2Dao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideSyncedFolderV2DaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public SyncedFolderV2Dao get() {
    // The database is obtained before the module is called, so an error from the database provider
    // stops the call before any DAO is asked for.
    return provideSyncedFolderV2Dao(dbProvider.get());
  }

  public static AppModule_ProvideSyncedFolderV2DaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideSyncedFolderV2DaoFactory(dbProvider);
  }

  public static SyncedFolderV2Dao provideSyncedFolderV2Dao(AppDatabase db) {
    // Rejects a null DAO with NullPointerException.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSyncedFolderV2Dao(db));
  }
}

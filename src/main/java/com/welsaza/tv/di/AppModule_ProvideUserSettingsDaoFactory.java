/*
 * Supplies a UserSettingsDao to Dagger. It takes an AppDatabase from the injected provider and
 * passes it to the provider method on the AppModule singleton, so the DAO's source stays in that
 * module.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.UserSettingsDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUserSettingsDaoFactory implements Factory<UserSettingsDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideUserSettingsDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public UserSettingsDao get() {
    return provideUserSettingsDao(dbProvider.get());
  }

  public static AppModule_ProvideUserSettingsDaoFactory create(final Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideUserSettingsDaoFactory(dbProvider);
  }

  public static UserSettingsDao provideUserSettingsDao(AppDatabase db) {
    // If the module method returns null, the Dagger check throws here, so a null DAO never reaches
    // the object graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUserSettingsDao(db));
  }
}

/*
 * Creates TmdbCollectionRepository from an AppDatabase, a TmdbApi and a String, each drawn from
 * its own provider in get(). Unlike the DAO-based factories, it receives the whole database object
 * rather than individual DAOs.
 */
package com.welsaza.tv.data;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.tmdb.TmdbApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TmdbCollectionRepository_Factory implements Factory<TmdbCollectionRepository> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<TmdbApi> apiProvider;

  /**
   * The key comes from its provider as a bare String and goes to the constructor unchanged. This
   * factory neither reads nor checks it.
   */
  private final Provider<String> apiKeyProvider;

  public TmdbCollectionRepository_Factory(Provider<AppDatabase> dbProvider,
      Provider<TmdbApi> apiProvider, Provider<String> apiKeyProvider) {
    this.dbProvider = dbProvider;
    this.apiProvider = apiProvider;
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public TmdbCollectionRepository get() {
    return newInstance(dbProvider.get(), apiProvider.get(), apiKeyProvider.get());
  }

  public static TmdbCollectionRepository_Factory create(Provider<AppDatabase> dbProvider,
      Provider<TmdbApi> apiProvider, Provider<String> apiKeyProvider) {
    return new TmdbCollectionRepository_Factory(dbProvider, apiProvider, apiKeyProvider);
  }

  public static TmdbCollectionRepository newInstance(AppDatabase db, TmdbApi api, String apiKey) {
    return new TmdbCollectionRepository(db, api, apiKey);
  }
}

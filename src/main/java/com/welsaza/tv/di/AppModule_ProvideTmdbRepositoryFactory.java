/*
 * Assembles a TmdbRepository from nine dependencies: the AppDatabase, a TmdbApi, an API key
 * String, five DAOs and a UserPreferencesRepository. The constructor only stores the providers,
 * and each get() resolves all nine in declared order before calling the module method, so an
 * exception from any provider prevents the repository from being built. The database and the DAOs
 * arrive through separate providers, so this class does not guarantee the DAOs come from the same
 * AppDatabase instance it passes along.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemCreditDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.PersonDao;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.TmdbApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves its dependencies and asks the module's single INSTANCE for a TmdbRepository.
 */
public final class AppModule_ProvideTmdbRepositoryFactory implements Factory<TmdbRepository> {
  private final Provider<AppDatabase> dbProvider;
  private final Provider<TmdbApi> tmdbApiProvider;
  /**
   * Typed only as Provider<String>, so the compiler cannot catch a wrong String provider here; the
   * caller of create() must supply the key provider in this third position.
   */
  private final Provider<String> apiKeyProvider;
  private final Provider<MediaItemDao> mediaItemDaoProvider;
  private final Provider<MediaFileDao> mediaFileDaoProvider;
  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;
  private final Provider<PersonDao> personDaoProvider;
  private final Provider<MediaItemCreditDao> mediaItemCreditDaoProvider;
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Every other parameter has a distinct type, so a swapped argument fails to compile, except the
   * String key, whose position must be kept by hand.
   */
  public AppModule_ProvideTmdbRepositoryFactory(Provider<AppDatabase> dbProvider, Provider<TmdbApi> tmdbApiProvider, Provider<String> apiKeyProvider, Provider<MediaItemDao> mediaItemDaoProvider, Provider<MediaFileDao> mediaFileDaoProvider, Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider, Provider<PersonDao> personDaoProvider, Provider<MediaItemCreditDao> mediaItemCreditDaoProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.dbProvider = dbProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.apiKeyProvider = apiKeyProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaFileDaoProvider = mediaFileDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.personDaoProvider = personDaoProvider;
    this.mediaItemCreditDaoProvider = mediaItemCreditDaoProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public TmdbRepository get() {
    // All nine providers are asked on every call, even if the repository uses only some of them,
    // and in the same order as the constructor.
    return provideTmdbRepository(dbProvider.get(), tmdbApiProvider.get(), apiKeyProvider.get(), mediaItemDaoProvider.get(), mediaFileDaoProvider.get(), mediaMetadataV2DaoProvider.get(), personDaoProvider.get(), mediaItemCreditDaoProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /**
   * Gives the same result as the constructor with the providers in the same order.
   */
  public static AppModule_ProvideTmdbRepositoryFactory create(Provider<AppDatabase> dbProvider, Provider<TmdbApi> tmdbApiProvider, Provider<String> apiKeyProvider, Provider<MediaItemDao> mediaItemDaoProvider, Provider<MediaFileDao> mediaFileDaoProvider, Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider, Provider<PersonDao> personDaoProvider, Provider<MediaItemCreditDao> mediaItemCreditDaoProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new AppModule_ProvideTmdbRepositoryFactory(dbProvider, tmdbApiProvider, apiKeyProvider, mediaItemDaoProvider, mediaFileDaoProvider, mediaMetadataV2DaoProvider, personDaoProvider, mediaItemCreditDaoProvider, userPreferencesRepositoryProvider);
  }

  /**
   * A null return throws NullPointerException, so the failure surfaces at injection time.
   */
  public static TmdbRepository provideTmdbRepository(AppDatabase db, TmdbApi tmdbApi, String apiKey, MediaItemDao mediaItemDao, MediaFileDao mediaFileDao, MediaMetadataV2Dao mediaMetadataV2Dao, PersonDao personDao, MediaItemCreditDao mediaItemCreditDao, UserPreferencesRepository userPreferencesRepository) {
    // Arguments reach the module method in the same order as the fields, so the String key stays
    // third here as well.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTmdbRepository(db, tmdbApi, apiKey, mediaItemDao, mediaFileDao, mediaMetadataV2Dao, personDao, mediaItemCreditDao, userPreferencesRepository));
  }
}

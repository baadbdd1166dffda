/*
 * Builds a MetadataScanManager from four dependencies: a TmdbRepository, two DAOs and a
 * UserPreferencesRepository. The constructor only stores their providers, so nothing is resolved
 * until get() runs. Each get() then pulls one value from every provider and calls the module
 * method again, so whether callers share one manager depends on how the graph scopes this binding,
 * not on this class, which keeps no cache.
 */
package com.welsaza.tv.di;

import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.sync.MetadataScanManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each get() resolves its dependencies and asks the module's single INSTANCE for a MetadataScanManager.
 */
public final class AppModule_ProvideMetadataScanManagerFactory implements Factory<MetadataScanManager> {
  /**
   * Held as providers rather than values so resolution waits for get() and follows whatever
   * scoping the graph gives each dependency.
   */
  private final Provider<TmdbRepository> tmdbRepositoryProvider;
  private final Provider<MediaItemDao> mediaItemDaoProvider;
  private final Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider;
  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public AppModule_ProvideMetadataScanManagerFactory(Provider<TmdbRepository> tmdbRepositoryProvider, Provider<MediaItemDao> mediaItemDaoProvider, Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaMetadataV2DaoProvider = mediaMetadataV2DaoProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public MetadataScanManager get() {
    // Providers are asked in parameter order, so an exception from an earlier one stops the later
    // ones from being resolved.
    return provideMetadataScanManager(tmdbRepositoryProvider.get(), mediaItemDaoProvider.get(), mediaMetadataV2DaoProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /**
   * Gives the same result as the constructor with the providers in the same order.
   */
  public static AppModule_ProvideMetadataScanManagerFactory create(Provider<TmdbRepository> tmdbRepositoryProvider, Provider<MediaItemDao> mediaItemDaoProvider, Provider<MediaMetadataV2Dao> mediaMetadataV2DaoProvider, Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new AppModule_ProvideMetadataScanManagerFactory(tmdbRepositoryProvider, mediaItemDaoProvider, mediaMetadataV2DaoProvider, userPreferencesRepositoryProvider);
  }

  /**
   * A null return throws NullPointerException, so the failure surfaces at injection time.
   */
  public static MetadataScanManager provideMetadataScanManager(TmdbRepository tmdbRepository, MediaItemDao mediaItemDao, MediaMetadataV2Dao mediaMetadataV2Dao, UserPreferencesRepository userPreferencesRepository) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMetadataScanManager(tmdbRepository, mediaItemDao, mediaMetadataV2Dao, userPreferencesRepository));
  }
}

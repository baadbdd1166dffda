/*
 * Builds MainViewModel instances from twelve dependencies, each held as a Provider so that nothing
 * is resolved until a view model is requested. create and the constructor only store the
 * providers. get asks every provider for a value and hands the results to newInstance, which calls
 * the MainViewModel constructor with them. Each get call constructs a new MainViewModel; whether
 * its dependencies are shared between view models depends on what each provider returns.
 */
package com.welsaza.tv;

import android.content.SharedPreferences;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.repository.TmdbCollectionRepository;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;
import com.welsaza.tv.data.sync.MetadataScanManager;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.source.dropbox.DropboxAuthManager;
import com.welsaza.tv.source.realdebrid.RealdebridRepo;
import com.welsaza.tv.source.smb.SmbRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * One provider per MainViewModel constructor parameter; the field order below follows the
   * argument order used in get and newInstance.
   */
  private final Provider<AppDatabase> appDatabaseProvider;

  /**
   * Supplies the DropboxAuthManager that newInstance receives as its authManager parameter.
   */
  private final Provider<DropboxAuthManager> authManagerProvider;

  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<MetadataScanManager> metadataScanManagerProvider;

  private final Provider<RealdebridRepo> realdebridRepoProvider;

  private final Provider<SmbRepo> smbRepoProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Only stores the providers and calls get on none of them, so building the factory creates no
   * dependency.
   */
  public MainViewModel_Factory(Provider<AppDatabase> appDatabaseProvider,
      Provider<DropboxAuthManager> authManagerProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider,
      Provider<RealdebridRepo> realdebridRepoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.appDatabaseProvider = appDatabaseProvider;
    this.authManagerProvider = authManagerProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.metadataScanManagerProvider = metadataScanManagerProvider;
    this.realdebridRepoProvider = realdebridRepoProvider;
    this.smbRepoProvider = smbRepoProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.tmdbCollectionRepositoryProvider = tmdbCollectionRepositoryProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Calls get on each provider from left to right. If one throws, the providers before it have
    // already been asked and no view model is built. Every successful call returns a separate
    // MainViewModel.
    return newInstance(appDatabaseProvider.get(), authManagerProvider.get(), tmdbRepositoryProvider.get(), sharedPreferencesProvider.get(), metadataScanManagerProvider.get(), realdebridRepoProvider.get(), smbRepoProvider.get(), syncManagerProvider.get(), userPreferencesRepositoryProvider.get(), tmdbCollectionRepositoryProvider.get(), userSessionRepositoryProvider.get(), userRepositoryProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor; like it, it asks no provider for a
   * value.
   */
  public static MainViewModel_Factory create(Provider<AppDatabase> appDatabaseProvider,
      Provider<DropboxAuthManager> authManagerProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<MetadataScanManager> metadataScanManagerProvider,
      Provider<RealdebridRepo> realdebridRepoProvider, Provider<SmbRepo> smbRepoProvider,
      Provider<SyncManager> syncManagerProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new MainViewModel_Factory(appDatabaseProvider, authManagerProvider, tmdbRepositoryProvider, sharedPreferencesProvider, metadataScanManagerProvider, realdebridRepoProvider, smbRepoProvider, syncManagerProvider, userPreferencesRepositoryProvider, tmdbCollectionRepositoryProvider, userSessionRepositoryProvider, userRepositoryProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a caller can build a MainViewModel without
   * going through providers.
   */
  public static MainViewModel newInstance(AppDatabase appDatabase, DropboxAuthManager authManager,
      TmdbRepository tmdbRepository, SharedPreferences sharedPreferences,
      MetadataScanManager metadataScanManager, RealdebridRepo realdebridRepo, SmbRepo smbRepo,
      SyncManager syncManager, UserPreferencesRepository userPreferencesRepository,
      TmdbCollectionRepository tmdbCollectionRepository, UserSessionRepository userSessionRepository,
      UserRepository userRepository) {
    // The argument order follows the MainViewModel constructor parameters, which this method's own
    // parameter list repeats.
    return new MainViewModel(appDatabase, authManager, tmdbRepository, sharedPreferences, metadataScanManager, realdebridRepo, smbRepo, syncManager, userPreferencesRepository, tmdbCollectionRepository, userSessionRepository, userRepository);
  }
}

/*
 * Builds ConnectLocalStorageViewModel objects from four providers. get() resolves each provider
 * and hands the results to newInstance, which calls the constructor, while create offers a static
 * way to build the factory itself. The first parameter in every signature is the local storage
 * repository, followed by the source repository, preferences and sync manager.
 */
package com.welsaza.tv.ui.settings;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.source.local.LocalStorageRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectLocalStorageViewModel_Factory implements Factory<ConnectLocalStorageViewModel> {
  /**
   * Set once by the constructor and read on each get(); the field order matches the constructor's
   * parameter order.
   */
  private final Provider<LocalStorageRepo> localStorageRepoProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public ConnectLocalStorageViewModel_Factory(
      Provider<LocalStorageRepo> localStorageRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.localStorageRepoProvider = localStorageRepoProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public ConnectLocalStorageViewModel get() {
    // A fresh view model comes back per call. Each dependency is as fresh or as shared as its
    // provider's scope makes it.
    return newInstance(localStorageRepoProvider.get(), mediaSourceRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), syncManagerProvider.get());
  }

  public static ConnectLocalStorageViewModel_Factory create(
      Provider<LocalStorageRepo> localStorageRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    // Equivalent to calling the public constructor; it exists as a static entry point.
    return new ConnectLocalStorageViewModel_Factory(localStorageRepoProvider, mediaSourceRepositoryProvider, userPreferencesRepositoryProvider, syncManagerProvider);
  }

  public static ConnectLocalStorageViewModel newInstance(LocalStorageRepo localStorageRepo,
      MediaSourceRepository mediaSourceRepository,
      UserPreferencesRepository userPreferencesRepository, SyncManager syncManager) {
    // Takes resolved dependencies, so callers without providers can build the view model directly.
    return new ConnectLocalStorageViewModel(localStorageRepo, mediaSourceRepository, userPreferencesRepository, syncManager);
  }
}

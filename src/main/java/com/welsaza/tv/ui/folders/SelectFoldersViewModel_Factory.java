/*
 * Builds SelectFoldersViewModel objects for Dagger from three Providers, for DropboxRepo,
 * MediaSourceRepository and UserPreferencesRepository. The factory only keeps the providers. Each
 * get call reads all three providers and passes the values to newInstance, which calls the view
 * model constructor. create and the public constructor both wrap the given providers the same way.
 */
package com.welsaza.tv.ui.folders;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.source.dropbox.DropboxRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectFoldersViewModel_Factory implements Factory<SelectFoldersViewModel> {
  /**
   * The providers are held and not their values, so nothing is resolved until get runs.
   */
  private final Provider<DropboxRepo> dropboxRepoProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  public SelectFoldersViewModel_Factory(Provider<DropboxRepo> dropboxRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.dropboxRepoProvider = dropboxRepoProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public SelectFoldersViewModel get() {
    // The providers are read in constructor-argument order each time, so every get call yields a
    // new view model; whether the repositories are shared depends on their own bindings.
    return newInstance(dropboxRepoProvider.get(), mediaSourceRepositoryProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /**
   * Unlike the KeyModule factories, create returns a new factory on each call rather than a shared
   * one.
   */
  public static SelectFoldersViewModel_Factory create(Provider<DropboxRepo> dropboxRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new SelectFoldersViewModel_Factory(dropboxRepoProvider, mediaSourceRepositoryProvider, userPreferencesRepositoryProvider);
  }

  /**
   * Lets a caller that already has the three dependencies build the view model without a factory
   * or providers.
   */
  public static SelectFoldersViewModel newInstance(DropboxRepo dropboxRepo,
      MediaSourceRepository mediaSourceRepository,
      UserPreferencesRepository userPreferencesRepository) {
    return new SelectFoldersViewModel(dropboxRepo, mediaSourceRepository, userPreferencesRepository);
  }
}

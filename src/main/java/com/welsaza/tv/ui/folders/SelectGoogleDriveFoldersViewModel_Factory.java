/*
 * Builds SelectGoogleDriveFoldersViewModel objects for Dagger from three Providers, for
 * GoogleDriveRepo, MediaSourceRepository and UserPreferencesRepository. The constructor and create
 * only store the providers. Each get call reads one value from every provider and passes them to
 * newInstance, which calls the view model constructor. Nothing is cached between get calls.
 */
package com.welsaza.tv.ui.folders;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.source.googledrive.GoogleDriveRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectGoogleDriveFoldersViewModel_Factory implements Factory<SelectGoogleDriveFoldersViewModel> {
  /**
   * Providers are kept instead of resolved values, so each dependency is fetched only when a view
   * model is built.
   */
  private final Provider<GoogleDriveRepo> googleDriveRepoProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Stores the providers as given; a null provider only fails later, when get calls it.
   */
  public SelectGoogleDriveFoldersViewModel_Factory(
      Provider<GoogleDriveRepo> googleDriveRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.googleDriveRepoProvider = googleDriveRepoProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public SelectGoogleDriveFoldersViewModel get() {
    // The providers are read in the order the view model constructor takes its arguments,
    // GoogleDriveRepo first. Each call makes a new view model, while the repositories follow the
    // scoping of their own bindings.
    return newInstance(googleDriveRepoProvider.get(), mediaSourceRepositoryProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike the KeyModule factories, which return one shared
   * instance.
   */
  public static SelectGoogleDriveFoldersViewModel_Factory create(
      Provider<GoogleDriveRepo> googleDriveRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new SelectGoogleDriveFoldersViewModel_Factory(googleDriveRepoProvider, mediaSourceRepositoryProvider, userPreferencesRepositoryProvider);
  }

  /**
   * Static, so the view model can be built from dependencies already at hand without creating this
   * factory.
   */
  public static SelectGoogleDriveFoldersViewModel newInstance(GoogleDriveRepo googleDriveRepo,
      MediaSourceRepository mediaSourceRepository,
      UserPreferencesRepository userPreferencesRepository) {
    return new SelectGoogleDriveFoldersViewModel(googleDriveRepo, mediaSourceRepository, userPreferencesRepository);
  }
}

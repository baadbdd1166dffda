/*
 * Builds SelectPremiumizeFoldersViewModel objects for Dagger from three Providers, for
 * PremiumizeRepo, MediaSourceRepository and UserPreferencesRepository. The factory holds only the
 * providers. Every get call pulls one value from each provider and forwards them to newInstance,
 * which calls the view model constructor. create and the public constructor give the same result
 * for the same providers.
 */
package com.welsaza.tv.ui.folders;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.source.premiumize.PremiumizeRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectPremiumizeFoldersViewModel_Factory implements Factory<SelectPremiumizeFoldersViewModel> {
  /**
   * Keeping Providers defers resolving each repository until a view model is requested.
   */
  private final Provider<PremiumizeRepo> premiumizeRepoProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  /**
   * Just stores the three providers; nothing is checked or resolved here.
   */
  public SelectPremiumizeFoldersViewModel_Factory(Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    this.premiumizeRepoProvider = premiumizeRepoProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
  }

  @Override
  public SelectPremiumizeFoldersViewModel get() {
    // Each call resolves the providers in the constructor's argument order, PremiumizeRepo first,
    // and returns a new view model. Whether the repositories are shared across calls is decided by
    // their own bindings.
    return newInstance(premiumizeRepoProvider.get(), mediaSourceRepositoryProvider.get(), userPreferencesRepositoryProvider.get());
  }

  /**
   * A new factory is made on each call, since this factory holds per-call provider state, unlike
   * the KeyModule factories' one shared instance.
   */
  public static SelectPremiumizeFoldersViewModel_Factory create(
      Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider) {
    return new SelectPremiumizeFoldersViewModel_Factory(premiumizeRepoProvider, mediaSourceRepositoryProvider, userPreferencesRepositoryProvider);
  }

  /**
   * Static entry point that builds the view model directly from given dependencies, skipping the
   * providers.
   */
  public static SelectPremiumizeFoldersViewModel newInstance(PremiumizeRepo premiumizeRepo,
      MediaSourceRepository mediaSourceRepository,
      UserPreferencesRepository userPreferencesRepository) {
    return new SelectPremiumizeFoldersViewModel(premiumizeRepo, mediaSourceRepository, userPreferencesRepository);
  }
}

/*
 * Builds ConnectPremiumizeViewModel objects from five providers: the API service, user
 * preferences, the media source repository, the PremiumizeRepo and a SavedStateHandle. get()
 * resolves all five in that fixed order and passes them to newInstance, which calls the
 * constructor directly. create builds the factory from providers, while newInstance serves code
 * that already holds the objects. The SavedStateHandle arrives through a provider like every other
 * dependency, so this factory does not decide which handle a given view model receives.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.ApiService;
import com.welsaza.tv.source.premiumize.PremiumizeRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectPremiumizeViewModel_Factory implements Factory<ConnectPremiumizeViewModel> {
  /**
   * Provider fields are final and stored once, and get() reads them.
   */
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<PremiumizeRepo> premiumizeRepoProvider;

  /**
   * Kept as a provider so the handle is fetched when get() runs, not when the factory is created.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ConnectPremiumizeViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.premiumizeRepoProvider = premiumizeRepoProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ConnectPremiumizeViewModel get() {
    // Resolves the five providers in constructor order on every call, so each call yields a new
    // view model.
    return newInstance(apiServiceProvider.get(), userPreferencesRepositoryProvider.get(), mediaSourceRepositoryProvider.get(), premiumizeRepoProvider.get(), savedStateHandleProvider.get());
  }

  public static ConnectPremiumizeViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<PremiumizeRepo> premiumizeRepoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // A static wrapper around the constructor that adds no caching.
    return new ConnectPremiumizeViewModel_Factory(apiServiceProvider, userPreferencesRepositoryProvider, mediaSourceRepositoryProvider, premiumizeRepoProvider, savedStateHandleProvider);
  }

  public static ConnectPremiumizeViewModel newInstance(ApiService apiService,
      UserPreferencesRepository userPreferencesRepository,
      MediaSourceRepository mediaSourceRepository, PremiumizeRepo premiumizeRepo,
      SavedStateHandle savedStateHandle) {
    // Assumes its arguments are already resolved, and the parameter order must match the view
    // model's constructor.
    return new ConnectPremiumizeViewModel(apiService, userPreferencesRepository, mediaSourceRepository, premiumizeRepo, savedStateHandle);
  }
}

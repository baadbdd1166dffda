/*
 * Builds ConnectRealdebridViewModel objects from five providers covering the API service,
 * preferences, media source repository, RealdebridRepo and SavedStateHandle. Each get() resolves
 * every provider in constructor order and forwards the results to newInstance, the single place
 * that calls the constructor. create is a static factory for this class, and newInstance lets
 * callers with resolved objects skip the providers. A change to the view model's constructor needs
 * matching edits in the fields, both constructors and get().
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.ApiService;
import com.welsaza.tv.source.realdebrid.RealdebridRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectRealdebridViewModel_Factory implements Factory<ConnectRealdebridViewModel> {
  /**
   * The five providers are final and assigned once, and get() reads them.
   */
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<RealdebridRepo> realdebridRepoProvider;

  /**
   * Held as a provider, so the handle is obtained per get() call.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ConnectRealdebridViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<RealdebridRepo> realdebridRepoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.realdebridRepoProvider = realdebridRepoProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ConnectRealdebridViewModel get() {
    // Every call builds a new view model; sharing of its dependencies follows each provider's
    // scope.
    return newInstance(apiServiceProvider.get(), userPreferencesRepositoryProvider.get(), mediaSourceRepositoryProvider.get(), realdebridRepoProvider.get(), savedStateHandleProvider.get());
  }

  public static ConnectRealdebridViewModel_Factory create(
      Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<RealdebridRepo> realdebridRepoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Adds nothing beyond the constructor, and each call returns a new factory.
    return new ConnectRealdebridViewModel_Factory(apiServiceProvider, userPreferencesRepositoryProvider, mediaSourceRepositoryProvider, realdebridRepoProvider, savedStateHandleProvider);
  }

  public static ConnectRealdebridViewModel newInstance(ApiService apiService,
      UserPreferencesRepository userPreferencesRepository,
      MediaSourceRepository mediaSourceRepository, RealdebridRepo realdebridRepo,
      SavedStateHandle savedStateHandle) {
    // Takes resolved dependencies in the constructor's parameter order.
    return new ConnectRealdebridViewModel(apiService, userPreferencesRepository, mediaSourceRepository, realdebridRepo, savedStateHandle);
  }
}

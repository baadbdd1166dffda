/*
 * Builds ConnectTorboxViewModel objects from five providers: the API service, user preferences,
 * media source repository, TorboxRepo and SavedStateHandle. get() resolves them in constructor
 * order and passes them to newInstance, which invokes the constructor. create builds the factory
 * from providers, while newInstance skips providers entirely for callers with ready objects.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.ApiService;
import com.welsaza.tv.source.torbox.TorboxRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectTorboxViewModel_Factory implements Factory<ConnectTorboxViewModel> {
  /**
   * Final fields assigned once by the constructor and read on each get().
   */
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<TorboxRepo> torboxRepoProvider;

  /**
   * The handle is fetched only when get() runs.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ConnectTorboxViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<TorboxRepo> torboxRepoProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.torboxRepoProvider = torboxRepoProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ConnectTorboxViewModel get() {
    // Produces a new view model per call, with each dependency shared or not according to its
    // provider's scope.
    return newInstance(apiServiceProvider.get(), userPreferencesRepositoryProvider.get(), mediaSourceRepositoryProvider.get(), torboxRepoProvider.get(), savedStateHandleProvider.get());
  }

  public static ConnectTorboxViewModel_Factory create(Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<TorboxRepo> torboxRepoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // A static shortcut for the constructor.
    return new ConnectTorboxViewModel_Factory(apiServiceProvider, userPreferencesRepositoryProvider, mediaSourceRepositoryProvider, torboxRepoProvider, savedStateHandleProvider);
  }

  public static ConnectTorboxViewModel newInstance(ApiService apiService,
      UserPreferencesRepository userPreferencesRepository,
      MediaSourceRepository mediaSourceRepository, TorboxRepo torboxRepo,
      SavedStateHandle savedStateHandle) {
    // Expects resolved arguments in the view model constructor's order.
    return new ConnectTorboxViewModel(apiService, userPreferencesRepository, mediaSourceRepository, torboxRepo, savedStateHandle);
  }
}

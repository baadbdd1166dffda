/*
 * Builds ConnectGoogleDriveViewModel objects from four injected providers. The constructor and
 * create() only store them. Each get() resolves one value per provider, in constructor order, and
 * passes them to the static newInstance, which calls the view model's constructor.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectGoogleDriveViewModel_Factory implements Factory<ConnectGoogleDriveViewModel> {
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  /**
   * Read inside get(), so each new view model gets the handle the provider yields at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Stores the references only; every provider must be non-null, because get() dereferences all
   * four without checking.
   */
  public ConnectGoogleDriveViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ConnectGoogleDriveViewModel get() {
    // One call per provider per get(), in the same order as the constructor's parameters. Scoped
    // bindings repeat the same object, while unscoped bindings produce a new one.
    return newInstance(apiServiceProvider.get(), userPreferencesRepositoryProvider.get(), mediaSourceRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the four providers in the same order.
   */
  public static ConnectGoogleDriveViewModel_Factory create(
      Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ConnectGoogleDriveViewModel_Factory(apiServiceProvider, userPreferencesRepositoryProvider, mediaSourceRepositoryProvider, savedStateHandleProvider);
  }

  /**
   * Takes ready values in this fixed order and builds a new view model directly, without any
   * provider lookup.
   */
  public static ConnectGoogleDriveViewModel newInstance(ApiService apiService,
      UserPreferencesRepository userPreferencesRepository,
      MediaSourceRepository mediaSourceRepository, SavedStateHandle savedStateHandle) {
    return new ConnectGoogleDriveViewModel(apiService, userPreferencesRepository, mediaSourceRepository, savedStateHandle);
  }
}

/*
 * Builds ConnectAlldebridViewModel objects from five injected providers. The constructor and
 * create() only store the providers. Each get() resolves one value from every provider and passes
 * them, in constructor order, to the static newInstance, which invokes the view model's
 * constructor. Field order, both parameter lists and both call sites must stay in step with that
 * constructor.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.network.ApiService;
import com.welsaza.tv.source.alldebrid.AlldebridRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectAlldebridViewModel_Factory implements Factory<ConnectAlldebridViewModel> {
  /**
   * Providers are held instead of values so that resolution waits until a view model is requested.
   */
  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

  private final Provider<AlldebridRepo> alldebridRepoProvider;

  /**
   * Read during get(), so each view model built gets the handle the provider supplies at that
   * moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Only stores references; every provider must be non-null, since get() dereferences each without
   * checking.
   */
  public ConnectAlldebridViewModel_Factory(Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<AlldebridRepo> alldebridRepoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.mediaSourceRepositoryProvider = mediaSourceRepositoryProvider;
    this.alldebridRepoProvider = alldebridRepoProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ConnectAlldebridViewModel get() {
    // Five provider calls per get(), one each, in constructor-parameter order. Scoped bindings
    // hand back the same object every time, while unscoped ones create new ones.
    return newInstance(apiServiceProvider.get(), userPreferencesRepositoryProvider.get(), mediaSourceRepositoryProvider.get(), alldebridRepoProvider.get(), savedStateHandleProvider.get());
  }

  public static ConnectAlldebridViewModel_Factory create(
      Provider<ApiService> apiServiceProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<MediaSourceRepository> mediaSourceRepositoryProvider,
      Provider<AlldebridRepo> alldebridRepoProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Static equivalent of the constructor, with the same five providers in the same order.
    return new ConnectAlldebridViewModel_Factory(apiServiceProvider, userPreferencesRepositoryProvider, mediaSourceRepositoryProvider, alldebridRepoProvider, savedStateHandleProvider);
  }

  public static ConnectAlldebridViewModel newInstance(ApiService apiService,
      UserPreferencesRepository userPreferencesRepository,
      MediaSourceRepository mediaSourceRepository, AlldebridRepo alldebridRepo,
      SavedStateHandle savedStateHandle) {
    // Builds a view model straight from caller-supplied values with no provider lookup; arguments
    // must follow this order.
    return new ConnectAlldebridViewModel(apiService, userPreferencesRepository, mediaSourceRepository, alldebridRepo, savedStateHandle);
  }
}

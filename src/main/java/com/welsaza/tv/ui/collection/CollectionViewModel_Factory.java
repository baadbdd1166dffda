/*
 * Supplies CollectionViewModel objects to Dagger from five providers: a SavedStateHandle, the
 * media collection DAO, the user settings DAO, the user repository and the user session
 * repository. get() resolves all five at call time and passes them through newInstance to the view
 * model constructor in that same order. create() stores the providers without resolving them, and
 * newInstance lets a caller that already holds every dependency build the view model without
 * providers.
 */
package com.welsaza.tv.ui.collection;

import androidx.lifecycle.SavedStateHandle;

import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao;
import com.welsaza.tv.data.db.dao.UserSettingsDao;
import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CollectionViewModel_Factory implements Factory<CollectionViewModel> {
  /**
   * Gives the SavedStateHandle for the view model being built. Since it is read on each get(),
   * separate calls can receive different handles.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Type is MediaCollectionV2Dao, while the field and parameter name drops the V2. The constructor
   * receives this DAO in second position.
   */
  private final Provider<MediaCollectionV2Dao> mediaCollectionDaoProvider;

  private final Provider<UserSettingsDao> userSettingsDaoProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  public CollectionViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MediaCollectionV2Dao> mediaCollectionDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.mediaCollectionDaoProvider = mediaCollectionDaoProvider;
    this.userSettingsDaoProvider = userSettingsDaoProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
  }

  @Override
  public CollectionViewModel get() {
    // Reads the five providers from left to right and builds a new CollectionViewModel each time.
    // If a provider throws, no view model is created. The argument order must stay the same as the
    // constructor's, because the two repository parameters are only told apart by position and
    // type.
    return newInstance(savedStateHandleProvider.get(), mediaCollectionDaoProvider.get(), userSettingsDaoProvider.get(), userRepositoryProvider.get(), userSessionRepositoryProvider.get());
  }

  /**
   * Only wraps the providers. Nothing is created until get() is called.
   */
  public static CollectionViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<MediaCollectionV2Dao> mediaCollectionDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider) {
    return new CollectionViewModel_Factory(savedStateHandleProvider, mediaCollectionDaoProvider, userSettingsDaoProvider, userRepositoryProvider, userSessionRepositoryProvider);
  }

  public static CollectionViewModel newInstance(SavedStateHandle savedStateHandle,
      MediaCollectionV2Dao mediaCollectionDao, UserSettingsDao userSettingsDao,
      UserRepository userRepository, UserSessionRepository userSessionRepository) {
    // Plain constructor call with no checks on the arguments, so a null dependency is passed
    // straight through.
    return new CollectionViewModel(savedStateHandle, mediaCollectionDao, userSettingsDao, userRepository, userSessionRepository);
  }
}

/*
 * Creates ShowsViewModel instances from five injected providers. The constructor and create just
 * keep the providers. get resolves all five on every call and passes them to newInstance, which
 * invokes the ShowsViewModel constructor. Callers that already have the dependencies can use
 * newInstance directly.
 */
package com.welsaza.tv.ui.shows;

import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.UserSettingsDao;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;
import com.welsaza.tv.data.sync.SyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShowsViewModel_Factory implements Factory<ShowsViewModel> {
  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<UserSettingsDao> userSettingsDaoProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public ShowsViewModel_Factory(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.userSettingsDaoProvider = userSettingsDaoProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  /**
   * There is no caching here: every call returns a new view model and asks each provider again.
   * Whether dependencies are shared or fresh depends on how those providers are scoped.
   */
  @Override
  public ShowsViewModel get() {
    return newInstance(mediaItemDaoProvider.get(), userSettingsDaoProvider.get(), userSessionRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), syncManagerProvider.get());
  }

  /**
   * Equivalent to the constructor. Null providers are not rejected here and only cause a
   * NullPointerException when get runs.
   */
  public static ShowsViewModel_Factory create(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<UserSettingsDao> userSettingsDaoProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new ShowsViewModel_Factory(mediaItemDaoProvider, userSettingsDaoProvider, userSessionRepositoryProvider, userPreferencesRepositoryProvider, syncManagerProvider);
  }

  /**
   * The parameter order mirrors the ShowsViewModel constructor, and get relies on that same order
   * when it passes the resolved values.
   */
  public static ShowsViewModel newInstance(MediaItemDao mediaItemDao,
      UserSettingsDao userSettingsDao, UserSessionRepository userSessionRepository,
      UserPreferencesRepository userPreferencesRepository, SyncManager syncManager) {
    return new ShowsViewModel(mediaItemDao, userSettingsDao, userSessionRepository, userPreferencesRepository, syncManager);
  }
}

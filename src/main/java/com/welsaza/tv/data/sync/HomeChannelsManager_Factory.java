/*
 * Builds HomeChannelsManager objects for dependency injection from five providers: an Android
 * Context, the media item and user state DAOs, the user session repository and a coroutine scope.
 * The constructor only stores the providers. Each get() call then pulls one value from every
 * provider and passes them to newInstance, which calls the HomeChannelsManager constructor. No
 * value is cached here, so whether two managers share a DAO or scope depends only on how each
 * provider is bound.
 */
package com.welsaza.tv.data.sync;

import android.content.Context;

import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.repository.UserSessionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class HomeChannelsManager_Factory implements Factory<HomeChannelsManager> {
  /**
   * The providers are resolved lazily, only when get() runs, so building this factory touches none
   * of the dependencies.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  private final Provider<CoroutineScope> appScopeProvider;

  /**
   * Keeps the five providers as given and calls none of them, so a dependency that fails to build
   * only fails later, inside get().
   */
  public HomeChannelsManager_Factory(Provider<Context> contextProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.contextProvider = contextProvider;
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public HomeChannelsManager get() {
    // Every call builds a new HomeChannelsManager, resolving the providers left to right in the
    // constructor's argument order.
    return newInstance(contextProvider.get(), mediaItemDaoProvider.get(), mediaUserStateDaoProvider.get(), userSessionRepositoryProvider.get(), appScopeProvider.get());
  }

  /**
   * Static entry point with the same argument order as the constructor; it returns a new factory
   * on each call.
   */
  public static HomeChannelsManager_Factory create(Provider<Context> contextProvider,
      Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new HomeChannelsManager_Factory(contextProvider, mediaItemDaoProvider, mediaUserStateDaoProvider, userSessionRepositoryProvider, appScopeProvider);
  }

  /**
   * Builds a manager directly from ready values, bypassing the providers, so callers that already
   * hold the dependencies can reuse one construction path.
   */
  public static HomeChannelsManager newInstance(Context context, MediaItemDao mediaItemDao,
      MediaUserStateDao mediaUserStateDao, UserSessionRepository userSessionRepository,
      CoroutineScope appScope) {
    return new HomeChannelsManager(context, mediaItemDao, mediaUserStateDao, userSessionRepository, appScope);
  }
}

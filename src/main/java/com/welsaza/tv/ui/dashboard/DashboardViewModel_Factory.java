/*
 * Supplies DashboardViewModel objects to Dagger from eight providers, covering two DAOs, three
 * repositories, an artwork resolver, a home channels manager and a sync manager. get() resolves
 * all eight when it is called and passes them through newInstance to the view model constructor.
 * create() only stores the providers. newInstance is the direct path for callers that already hold
 * every dependency. Any new constructor parameter needs a matching field, provider argument and
 * position in all four places.
 */
package com.welsaza.tv.ui.dashboard;

import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;
import com.welsaza.tv.data.sync.HomeChannelsManager;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.util.ArtworkResolver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  /**
   * One of eight providers held without being resolved. The fields keep the same order as the
   * constructor parameters, and the calls in get() follow that order.
   */
  private final Provider<MediaItemDao> mediaItemDaoProvider;

  private final Provider<MediaUserStateDao> mediaUserStateDaoProvider;

  /**
   * Provides the TMDB repository. When it is built, and how often, depends on the provider's
   * binding.
   */
  private final Provider<TmdbRepository> tmdbRepositoryProvider;

  private final Provider<UserPreferencesRepository> userPreferencesRepositoryProvider;

  private final Provider<ArtworkResolver> artworkResolverProvider;

  private final Provider<UserSessionRepository> userSessionRepositoryProvider;

  /**
   * Provides the HomeChannelsManager for the dashboard, read fresh on each get().
   */
  private final Provider<HomeChannelsManager> homeChannelsManagerProvider;

  /**
   * Provides the SyncManager, which the constructor takes as its last argument.
   */
  private final Provider<SyncManager> syncManagerProvider;

  /**
   * Stores the providers only. No dependency is resolved here, so building this factory has no
   * effect on the dependency graph.
   */
  public DashboardViewModel_Factory(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<ArtworkResolver> artworkResolverProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.mediaItemDaoProvider = mediaItemDaoProvider;
    this.mediaUserStateDaoProvider = mediaUserStateDaoProvider;
    this.tmdbRepositoryProvider = tmdbRepositoryProvider;
    this.userPreferencesRepositoryProvider = userPreferencesRepositoryProvider;
    this.artworkResolverProvider = artworkResolverProvider;
    this.userSessionRepositoryProvider = userSessionRepositoryProvider;
    this.homeChannelsManagerProvider = homeChannelsManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Calls the eight providers left to right and returns a new DashboardViewModel. For example,
    // mediaItemDaoProvider fills the first constructor argument and syncManagerProvider fills the
    // eighth. If a provider throws, no view model is built.
    return newInstance(mediaItemDaoProvider.get(), mediaUserStateDaoProvider.get(), tmdbRepositoryProvider.get(), userPreferencesRepositoryProvider.get(), artworkResolverProvider.get(), userSessionRepositoryProvider.get(), homeChannelsManagerProvider.get(), syncManagerProvider.get());
  }

  /**
   * Static entry point that returns a factory holding these providers in the same order as the
   * constructor.
   */
  public static DashboardViewModel_Factory create(Provider<MediaItemDao> mediaItemDaoProvider,
      Provider<MediaUserStateDao> mediaUserStateDaoProvider,
      Provider<TmdbRepository> tmdbRepositoryProvider,
      Provider<UserPreferencesRepository> userPreferencesRepositoryProvider,
      Provider<ArtworkResolver> artworkResolverProvider,
      Provider<UserSessionRepository> userSessionRepositoryProvider,
      Provider<HomeChannelsManager> homeChannelsManagerProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new DashboardViewModel_Factory(mediaItemDaoProvider, mediaUserStateDaoProvider, tmdbRepositoryProvider, userPreferencesRepositoryProvider, artworkResolverProvider, userSessionRepositoryProvider, homeChannelsManagerProvider, syncManagerProvider);
  }

  /**
   * Passes the arguments unchanged to the constructor. Swapping two arguments of the same type
   * would not be caught, so the order here must match the constructor's.
   */
  public static DashboardViewModel newInstance(MediaItemDao mediaItemDao,
      MediaUserStateDao mediaUserStateDao, TmdbRepository tmdbRepository,
      UserPreferencesRepository userPreferencesRepository, ArtworkResolver artworkResolver,
      UserSessionRepository userSessionRepository, HomeChannelsManager homeChannelsManager,
      SyncManager syncManager) {
    return new DashboardViewModel(mediaItemDao, mediaUserStateDao, tmdbRepository, userPreferencesRepository, artworkResolver, userSessionRepository, homeChannelsManager, syncManager);
  }
}

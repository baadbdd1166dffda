/*
 * Wires the app's object graph for Hilt. A root component is built once from an
 * ApplicationContextModule and holds the app-wide services, and child components for retained
 * activity state, activities, fragments, views, view models and services are built from it through
 * small builders that reject null or missing arguments. The root's memoized providers hand out one
 * database, the network clients, the source repositories, the sync managers and the Trakt helpers,
 * while DAOs are fetched from that one database on every request. View models are created on
 * demand by a per-view-model component whose switching provider picks a constructor by numeric id,
 * and a map keyed by class name tells Hilt which classes it serves.
 */
package com.welsaza.tv;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.welsaza.tv.data.db.AppDatabase;
import com.welsaza.tv.data.db.dao.MediaCollectionV2Dao;
import com.welsaza.tv.data.db.dao.MediaFileDao;
import com.welsaza.tv.data.db.dao.MediaItemCreditDao;
import com.welsaza.tv.data.db.dao.MediaItemDao;
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao;
import com.welsaza.tv.data.db.dao.MediaTrackV2Dao;
import com.welsaza.tv.data.db.dao.MediaUserStateDao;
import com.welsaza.tv.data.db.dao.PersonDao;
import com.welsaza.tv.data.db.dao.SourceInstanceDao;
import com.welsaza.tv.data.db.dao.SyncedFolderV2Dao;
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao;
import com.welsaza.tv.data.db.dao.UserDao;
import com.welsaza.tv.data.db.dao.UserSettingsDao;
import com.welsaza.tv.data.repository.IntroDbRepository;
import com.welsaza.tv.data.repository.MediaSourceRepository;
import com.welsaza.tv.data.repository.MediaTrackRepository;
import com.welsaza.tv.data.repository.MovieRecommendationRepository;
import com.welsaza.tv.data.repository.PersonDetailsRepository;
import com.welsaza.tv.data.repository.TmdbCollectionRepository;
import com.welsaza.tv.data.repository.TmdbRepository;
import com.welsaza.tv.data.repository.UserPreferencesRepository;
import com.welsaza.tv.data.repository.UserRepository;
import com.welsaza.tv.data.repository.UserSessionRepository;
import com.welsaza.tv.data.sync.HomeChannelsManager;
import com.welsaza.tv.data.sync.HomeChannelsWorker;
import com.welsaza.tv.data.sync.HomeChannelsWorker_AssistedFactory;
import com.welsaza.tv.data.sync.MetadataScanManager;
import com.welsaza.tv.data.sync.SyncManager;
import com.welsaza.tv.data.sync.TraktHistoryImportWorker;
import com.welsaza.tv.data.sync.TraktHistoryImportWorker_AssistedFactory;
import com.welsaza.tv.data.sync.TraktScrobbleWorker;
import com.welsaza.tv.data.sync.TraktScrobbleWorker_AssistedFactory;
import com.welsaza.tv.di.AppModule_ProvideAlldebridApiFactory;
import com.welsaza.tv.di.AppModule_ProvideApiServiceFactory;
import com.welsaza.tv.di.AppModule_ProvideApplicationContextFactory;
import com.welsaza.tv.di.AppModule_ProvideGoogleDriveApiFactory;
import com.welsaza.tv.di.AppModule_ProvideGoogleDriveOkHttpClientFactory;
import com.welsaza.tv.di.AppModule_ProvideGoogleOAuthTokenApiFactory;
import com.welsaza.tv.di.AppModule_ProvideGsonFactory;
import com.welsaza.tv.di.AppModule_ProvideIntroDbApiFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaCacheFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaCollectionV2DaoFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaFileDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaItemCreditDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaItemDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaMetadataV2DaoFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaTrackV2DaoFactory;
import com.welsaza.tv.di.AppModule_ProvideMediaUserStateDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideMetadataScanManagerFactory;
import com.welsaza.tv.di.AppModule_ProvideOkHttpClientFactory;
import com.welsaza.tv.di.AppModule_ProvideOpenSubtitlesApiFactory;
import com.welsaza.tv.di.AppModule_ProvidePersonDaoFactory;
import com.welsaza.tv.di.AppModule_ProvidePremiumizeApiFactory;
import com.welsaza.tv.di.AppModule_ProvideRealdebridApiFactory;
import com.welsaza.tv.di.AppModule_ProvideSharedPreferencesFactory;
import com.welsaza.tv.di.AppModule_ProvideSourceInstanceDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideStreamingOkHttpClientFactory;
import com.welsaza.tv.di.AppModule_ProvideSyncedFolderV2DaoFactory;
import com.welsaza.tv.di.AppModule_ProvideTmdbApiFactory;
import com.welsaza.tv.di.AppModule_ProvideTmdbApiKeyFactory;
import com.welsaza.tv.di.AppModule_ProvideTmdbRepositoryFactory;
import com.welsaza.tv.di.AppModule_ProvideTorboxApiFactory;
import com.welsaza.tv.di.AppModule_ProvideTraktApiFactory;
import com.welsaza.tv.di.AppModule_ProvideTraktScrobbleEventDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideUserDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideUserPreferencesRepositoryFactory;
import com.welsaza.tv.di.AppModule_ProvideUserSettingsDaoFactory;
import com.welsaza.tv.di.AppModule_ProvideWorkManagerFactory;
import com.welsaza.tv.di.CoroutinesModule_ProvideApplicationScopeFactory;
import com.welsaza.tv.di.DatabaseModule_ProvideAppDatabaseFactory;
import com.welsaza.tv.network.AlldebridApi;
import com.welsaza.tv.network.ApiService;
import com.welsaza.tv.network.GoogleDriveApi;
import com.welsaza.tv.network.GoogleOAuthTokenApi;
import com.welsaza.tv.network.IntroDbApi;
import com.welsaza.tv.network.OpenSubtitlesApi;
import com.welsaza.tv.network.PremiumizeApi;
import com.welsaza.tv.network.RealdebridApi;
import com.welsaza.tv.network.TmdbApi;
import com.welsaza.tv.network.TorboxApi;
import com.welsaza.tv.network.TraktApi;
import com.welsaza.tv.source.alldebrid.AlldebridRepo;
import com.welsaza.tv.source.dropbox.DropboxAuthManager;
import com.welsaza.tv.source.dropbox.DropboxImageFetcher;
import com.welsaza.tv.source.dropbox.DropboxRepo;
import com.welsaza.tv.source.googledrive.GoogleDriveAuthInterceptor;
import com.welsaza.tv.source.googledrive.GoogleDriveAuthManager;
import com.welsaza.tv.source.googledrive.GoogleDriveRepo;
import com.welsaza.tv.source.local.LocalStorageRepo;
import com.welsaza.tv.source.opensubtitles.OpenSubtitlesRepo;
import com.welsaza.tv.source.premiumize.PremiumizeRepo;
import com.welsaza.tv.source.realdebrid.RealdebridRepo;
import com.welsaza.tv.source.smb.CredentialsManager;
import com.welsaza.tv.source.smb.SmbImageFetcher;
import com.welsaza.tv.source.smb.SmbRepo;
import com.welsaza.tv.source.torbox.TorboxRepo;
import com.welsaza.tv.source.trakt.TraktEventLogger;
import com.welsaza.tv.source.trakt.TraktRepository;
import com.welsaza.tv.source.trakt.TraktScrobbler;
import com.welsaza.tv.source.webdav.WebDavAuthInterceptor;
import com.welsaza.tv.source.webdav.WebDavRepo;
import com.welsaza.tv.source.webdav.WebDavSslManager;
import com.welsaza.tv.ui.collection.CollectionViewModel;
import com.welsaza.tv.ui.collection.CollectionViewModel_HiltModules;
import com.welsaza.tv.ui.dashboard.DashboardViewModel;
import com.welsaza.tv.ui.dashboard.DashboardViewModel_HiltModules;
import com.welsaza.tv.ui.debug.TraktDebugLogViewModel;
import com.welsaza.tv.ui.debug.TraktDebugLogViewModel_HiltModules;
import com.welsaza.tv.ui.details.BulkEpisodeReclassifyViewModel;
import com.welsaza.tv.ui.details.BulkEpisodeReclassifyViewModel_HiltModules;
import com.welsaza.tv.ui.details.DetailsViewModel;
import com.welsaza.tv.ui.details.DetailsViewModel_HiltModules;
import com.welsaza.tv.ui.details.MetadataOverrideViewModel;
import com.welsaza.tv.ui.details.MetadataOverrideViewModel_HiltModules;
import com.welsaza.tv.ui.folders.SelectFoldersViewModel;
import com.welsaza.tv.ui.folders.SelectFoldersViewModel_HiltModules;
import com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersViewModel;
import com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersViewModel_HiltModules;
import com.welsaza.tv.ui.folders.SelectPremiumizeFoldersViewModel;
import com.welsaza.tv.ui.folders.SelectPremiumizeFoldersViewModel_HiltModules;
import com.welsaza.tv.ui.movies.MoviesViewModel;
import com.welsaza.tv.ui.movies.MoviesViewModel_HiltModules;
import com.welsaza.tv.ui.player.PlayerViewModel;
import com.welsaza.tv.ui.player.PlayerViewModel_HiltModules;
import com.welsaza.tv.ui.search.SearchViewModel;
import com.welsaza.tv.ui.search.SearchViewModel_HiltModules;
import com.welsaza.tv.ui.seasons.SeasonsViewModel;
import com.welsaza.tv.ui.seasons.SeasonsViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectAlldebridViewModel;
import com.welsaza.tv.ui.settings.ConnectAlldebridViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectDropboxViewModel;
import com.welsaza.tv.ui.settings.ConnectDropboxViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectGoogleDriveViewModel;
import com.welsaza.tv.ui.settings.ConnectGoogleDriveViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectLocalNetworkViewModel;
import com.welsaza.tv.ui.settings.ConnectLocalNetworkViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectLocalStorageViewModel;
import com.welsaza.tv.ui.settings.ConnectLocalStorageViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectPremiumizeViewModel;
import com.welsaza.tv.ui.settings.ConnectPremiumizeViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectRealdebridViewModel;
import com.welsaza.tv.ui.settings.ConnectRealdebridViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectTorboxViewModel;
import com.welsaza.tv.ui.settings.ConnectTorboxViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectTraktViewModel;
import com.welsaza.tv.ui.settings.ConnectTraktViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectWebDavViewModel;
import com.welsaza.tv.ui.settings.ConnectWebDavViewModel_HiltModules;
import com.welsaza.tv.ui.settings.CreateEditUserViewModel;
import com.welsaza.tv.ui.settings.CreateEditUserViewModel_HiltModules;
import com.welsaza.tv.ui.settings.SettingsViewModel;
import com.welsaza.tv.ui.settings.SettingsViewModel_HiltModules;
import com.welsaza.tv.ui.settings.bulk.BulkFixViewModel;
import com.welsaza.tv.ui.settings.bulk.BulkFixViewModel_HiltModules;
import com.welsaza.tv.ui.shows.ShowsViewModel;
import com.welsaza.tv.ui.shows.ShowsViewModel_HiltModules;
import com.welsaza.tv.ui.users.UserSelectionViewModel;
import com.welsaza.tv.ui.users.UserSelectionViewModel_HiltModules;
import com.welsaza.tv.util.ArtworkResolver;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

/**
 * Holds the nested component classes. The private constructor keeps it from being instantiated, so
 * builder() is the way in. Every component below keeps a reference to the one SingletonCImpl it
 * descends from, so all of them read the same memoized providers.
 */
public final class DaggerWelsazaApp_HiltComponents_SingletonC {
  private DaggerWelsazaApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on each call. Builders share nothing, so two builders lead to two
   * independent graphs.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the root needs before build(). The setter may be called more than
   * once, and the last non-null module wins.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException at once for a null module, so a bad
     * argument fails here rather than later inside build().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException when the module was never set. Each
     * call constructs a new SingletonCImpl, so calling build() twice gives two graphs, each with
     * its own database, OkHttpClients and SimpleCache, not shared ones.
     */
    public WelsazaApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builder for the activity-retained component, handed out by
   * SingletonCImpl.retainedComponentBuilder(). It carries the root so that the child reads the
   * root's providers instead of making its own.
   */
  private static final class ActivityRetainedCBuilder implements WelsazaApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Stays null until the setter runs; build() refuses to go on while it is still null.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected at once with NullPointerException, and a later call replaces the holder
      // set earlier.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public WelsazaApp_HiltComponents.ActivityRetainedC build() {
      // The holder is required: without it build() throws IllegalStateException, and with it the
      // holder goes to ActivityRetainedCImpl's constructor.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds one activity component under a given retained component.
   * ActivityRetainedCImpl.activityComponentBuilder() makes a new builder per request, so builders
   * are not reused across activities.
   */
  private static final class ActivityCBuilder implements WelsazaApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public WelsazaApp_HiltComponents.ActivityC build() {
      // The Activity must have been supplied first, otherwise IllegalStateException is thrown and
      // no component is created.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds a fragment component that keeps its whole chain of parents, so fragment-level code
   * reaches the activity's view model factory and the root's singletons.
   */
  private static final class FragmentCBuilder implements WelsazaApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public WelsazaApp_HiltComponents.FragmentC build() {
      // Fails with IllegalStateException if fragment() was never called on this builder.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builder for a view component that sits under a fragment. FragmentCImpl passes itself in as the
   * last parent when it creates this builder.
   */
  private static final class ViewWithFragmentCBuilder implements WelsazaApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public WelsazaApp_HiltComponents.ViewWithFragmentC build() {
      // A View is required, and the component is created with all four parents.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builder for a view component attached straight to an activity, with no fragment in its chain
   * of parents.
   */
  private static final class ViewCBuilder implements WelsazaApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public WelsazaApp_HiltComponents.ViewC build() {
      // Throws IllegalStateException when view() was skipped.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Makes one view model component per created view model. Its parents are only the root and the
   * retained component; no activity component is involved.
   */
  private static final class ViewModelCBuilder implements WelsazaApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * This field and viewModelLifecycle both start null and must both be set before build().
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public WelsazaApp_HiltComponents.ViewModelC build() {
      // The two checks run in this order, so a builder missing both values reports the
      // SavedStateHandle first. The order in which the setters were called does not matter.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builder for a service component, taken from SingletonCImpl.serviceComponentBuilder(); its only
   * parent is the root.
   */
  private static final class ServiceCBuilder implements WelsazaApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public WelsazaApp_HiltComponents.ServiceC build() {
      // A Service is required; without one, IllegalStateException is thrown before any component
      // exists.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * View component nested under a fragment. It holds its four parents and adds no bindings or
   * injection methods of its own.
   */
  private static final class ViewWithFragmentCImpl extends WelsazaApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment component. It declares no injection methods here and defers view model creation to
   * its activity component.
   */
  private static final class FragmentCImpl extends WelsazaApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity component, so a fragment's view models come from the same key map
     * and the same retained component as its activity's. Each call still yields a new factory
     * object.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component in as the fourth parent, which is what the self-reference
     * field is used for.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * View component under an activity. It holds only references to its three parents.
   */
  private static final class ViewCImpl extends WelsazaApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity component: it injects MainActivity and hands out the view model factory plus the
   * builders for fragments and views.
   */
  private static final class ActivityCImpl extends WelsazaApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self-reference handed to the fragment and view builders as their activity parent.
     */
    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Public entry that delegates to the private helper, which fills the activity's fields and
     * returns the same instance.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    /**
     * Builds a new InternalFactoryFactory on each call from the key map and a new
     * ViewModelCBuilder. A view model created through it gets a ViewModelCImpl built from that
     * builder, so each view model has its own SavedStateHandle while all of them share the root's
     * singletons.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * A new LazyClassKeyMap is built on every call. Its keys are the strings in
     * LazyClassKeyProvider below, not Class objects, so the view model classes are looked up by
     * name.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // This lists which view model classes this activity serves, with values taken from each
      // KeyModule. It must name exactly the same 29 classes as ViewModelCImpl.getHiltViewModelMap.
      // A class listed here but missing there, or the reverse, leaves that view model without a
      // working entry. A repeated key makes build() throw.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(29).put(LazyClassKeyProvider.bulkEpisodeReclassifyViewModelKey, BulkEpisodeReclassifyViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.bulkFixViewModelKey, BulkFixViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.collectionViewModelKey, CollectionViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectAlldebridViewModelKey, ConnectAlldebridViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectDropboxViewModelKey, ConnectDropboxViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectGoogleDriveViewModelKey, ConnectGoogleDriveViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectLocalNetworkViewModelKey, ConnectLocalNetworkViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectLocalStorageViewModelKey, ConnectLocalStorageViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectPremiumizeViewModelKey, ConnectPremiumizeViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectRealdebridViewModelKey, ConnectRealdebridViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectTorboxViewModelKey, ConnectTorboxViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectTraktViewModelKey, ConnectTraktViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.connectWebDavViewModelKey, ConnectWebDavViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.createEditUserViewModelKey, CreateEditUserViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.dashboardViewModelKey, DashboardViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.detailsViewModelKey, DetailsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.mainViewModelKey, MainViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.metadataOverrideViewModelKey, MetadataOverrideViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.moviesViewModelKey, MoviesViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.playerViewModelKey, PlayerViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.searchViewModelKey, SearchViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.seasonsViewModelKey, SeasonsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.selectFoldersViewModelKey, SelectFoldersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.selectGoogleDriveFoldersViewModelKey, SelectGoogleDriveFoldersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.selectPremiumizeFoldersViewModelKey, SelectPremiumizeFoldersViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.settingsViewModelKey, SettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.showsViewModelKey, ShowsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.traktDebugLogViewModelKey, TraktDebugLogViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.userSelectionViewModelKey, UserSelectionViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Each call returns a new builder bound to this activity's retained component; the activity
     * component itself is not passed on.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Returns a new builder each call, and the fragment component it builds will hold this
     * activity component as its parent.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Returns a new builder each call for a view with no fragment parent.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets the activity's ArtworkResolver from the root's memoized provider, so the activity
     * shares one resolver with DashboardViewModel and SeasonsViewModel. The first get() builds the
     * resolver and, through it, the database, UserRepository, preferences, the application scope
     * and UserSessionRepository if they do not exist yet.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectArtworkResolver(instance, singletonCImpl.artworkResolverProvider.get());
      return instance;
    }

    /**
     * Class-name strings used as map keys. Each must equal Class.getName() of its view model
     * exactly; if a view model moves to another package, its string must change too or the lookup
     * misses it. ViewModelCImpl has its own copy with the same strings, and the two copies must
     * stay identical.
     */
    private static final class LazyClassKeyProvider {
      /**
       * MainViewModel is the only view model here in the root package, so its key has no ui
       * segment.
       */
      static String mainViewModelKey = "com.welsaza.tv.MainViewModel";

      static String collectionViewModelKey = "com.welsaza.tv.ui.collection.CollectionViewModel";

      static String dashboardViewModelKey = "com.welsaza.tv.ui.dashboard.DashboardViewModel";

      static String traktDebugLogViewModelKey = "com.welsaza.tv.ui.debug.TraktDebugLogViewModel";

      static String bulkEpisodeReclassifyViewModelKey = "com.welsaza.tv.ui.details.BulkEpisodeReclassifyViewModel";

      static String detailsViewModelKey = "com.welsaza.tv.ui.details.DetailsViewModel";

      static String metadataOverrideViewModelKey = "com.welsaza.tv.ui.details.MetadataOverrideViewModel";

      static String selectFoldersViewModelKey = "com.welsaza.tv.ui.folders.SelectFoldersViewModel";

      static String selectGoogleDriveFoldersViewModelKey = "com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersViewModel";

      static String selectPremiumizeFoldersViewModelKey = "com.welsaza.tv.ui.folders.SelectPremiumizeFoldersViewModel";

      static String moviesViewModelKey = "com.welsaza.tv.ui.movies.MoviesViewModel";

      static String playerViewModelKey = "com.welsaza.tv.ui.player.PlayerViewModel";

      static String searchViewModelKey = "com.welsaza.tv.ui.search.SearchViewModel";

      static String seasonsViewModelKey = "com.welsaza.tv.ui.seasons.SeasonsViewModel";

      static String connectAlldebridViewModelKey = "com.welsaza.tv.ui.settings.ConnectAlldebridViewModel";

      static String connectDropboxViewModelKey = "com.welsaza.tv.ui.settings.ConnectDropboxViewModel";

      static String connectGoogleDriveViewModelKey = "com.welsaza.tv.ui.settings.ConnectGoogleDriveViewModel";

      static String connectLocalNetworkViewModelKey = "com.welsaza.tv.ui.settings.ConnectLocalNetworkViewModel";

      static String connectLocalStorageViewModelKey = "com.welsaza.tv.ui.settings.ConnectLocalStorageViewModel";

      static String connectPremiumizeViewModelKey = "com.welsaza.tv.ui.settings.ConnectPremiumizeViewModel";

      static String connectRealdebridViewModelKey = "com.welsaza.tv.ui.settings.ConnectRealdebridViewModel";

      static String connectTorboxViewModelKey = "com.welsaza.tv.ui.settings.ConnectTorboxViewModel";

      static String connectTraktViewModelKey = "com.welsaza.tv.ui.settings.ConnectTraktViewModel";

      static String connectWebDavViewModelKey = "com.welsaza.tv.ui.settings.ConnectWebDavViewModel";

      static String createEditUserViewModelKey = "com.welsaza.tv.ui.settings.CreateEditUserViewModel";

      static String settingsViewModelKey = "com.welsaza.tv.ui.settings.SettingsViewModel";

      static String bulkFixViewModelKey = "com.welsaza.tv.ui.settings.bulk.BulkFixViewModel";

      static String showsViewModelKey = "com.welsaza.tv.ui.shows.ShowsViewModel";

      static String userSelectionViewModelKey = "com.welsaza.tv.ui.users.UserSelectionViewModel";

      MainViewModel mainViewModel;

      CollectionViewModel collectionViewModel;

      DashboardViewModel dashboardViewModel;

      TraktDebugLogViewModel traktDebugLogViewModel;

      BulkEpisodeReclassifyViewModel bulkEpisodeReclassifyViewModel;

      DetailsViewModel detailsViewModel;

      MetadataOverrideViewModel metadataOverrideViewModel;

      SelectFoldersViewModel selectFoldersViewModel;

      SelectGoogleDriveFoldersViewModel selectGoogleDriveFoldersViewModel;

      SelectPremiumizeFoldersViewModel selectPremiumizeFoldersViewModel;

      MoviesViewModel moviesViewModel;

      PlayerViewModel playerViewModel;

      SearchViewModel searchViewModel;

      SeasonsViewModel seasonsViewModel;

      ConnectAlldebridViewModel connectAlldebridViewModel;

      ConnectDropboxViewModel connectDropboxViewModel;

      ConnectGoogleDriveViewModel connectGoogleDriveViewModel;

      ConnectLocalNetworkViewModel connectLocalNetworkViewModel;

      ConnectLocalStorageViewModel connectLocalStorageViewModel;

      ConnectPremiumizeViewModel connectPremiumizeViewModel;

      ConnectRealdebridViewModel connectRealdebridViewModel;

      ConnectTorboxViewModel connectTorboxViewModel;

      ConnectTraktViewModel connectTraktViewModel;

      ConnectWebDavViewModel connectWebDavViewModel;

      CreateEditUserViewModel createEditUserViewModel;

      SettingsViewModel settingsViewModel;

      BulkFixViewModel bulkFixViewModel;

      ShowsViewModel showsViewModel;

      UserSelectionViewModel userSelectionViewModel;
    }
  }

  /**
   * One instance per created view model. It holds that view model's SavedStateHandle and 29
   * providers, one for each view model class the activity key map names.
   */
  private static final class ViewModelCImpl extends WelsazaApp_HiltComponents.ViewModelC {
    /**
     * Set from the builder and read by SwitchingProvider for the view models whose constructors
     * take a handle, such as DetailsViewModel and PlayerViewModel; each view model sees only the
     * handle of its own component.
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Passed into every SwitchingProvider so that get() can read savedStateHandle back from this
     * component.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * All provider fields stay null until initialize() runs at the end of the constructor.
     */
    private Provider<BulkEpisodeReclassifyViewModel> bulkEpisodeReclassifyViewModelProvider;

    private Provider<BulkFixViewModel> bulkFixViewModelProvider;

    private Provider<CollectionViewModel> collectionViewModelProvider;

    private Provider<ConnectAlldebridViewModel> connectAlldebridViewModelProvider;

    private Provider<ConnectDropboxViewModel> connectDropboxViewModelProvider;

    private Provider<ConnectGoogleDriveViewModel> connectGoogleDriveViewModelProvider;

    private Provider<ConnectLocalNetworkViewModel> connectLocalNetworkViewModelProvider;

    private Provider<ConnectLocalStorageViewModel> connectLocalStorageViewModelProvider;

    private Provider<ConnectPremiumizeViewModel> connectPremiumizeViewModelProvider;

    private Provider<ConnectRealdebridViewModel> connectRealdebridViewModelProvider;

    private Provider<ConnectTorboxViewModel> connectTorboxViewModelProvider;

    private Provider<ConnectTraktViewModel> connectTraktViewModelProvider;

    private Provider<ConnectWebDavViewModel> connectWebDavViewModelProvider;

    private Provider<CreateEditUserViewModel> createEditUserViewModelProvider;

    private Provider<DashboardViewModel> dashboardViewModelProvider;

    private Provider<DetailsViewModel> detailsViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<MetadataOverrideViewModel> metadataOverrideViewModelProvider;

    private Provider<MoviesViewModel> moviesViewModelProvider;

    private Provider<PlayerViewModel> playerViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<SeasonsViewModel> seasonsViewModelProvider;

    private Provider<SelectFoldersViewModel> selectFoldersViewModelProvider;

    private Provider<SelectGoogleDriveFoldersViewModel> selectGoogleDriveFoldersViewModelProvider;

    private Provider<SelectPremiumizeFoldersViewModel> selectPremiumizeFoldersViewModelProvider;

    private Provider<SettingsViewModel> settingsViewModelProvider;

    private Provider<ShowsViewModel> showsViewModelProvider;

    private Provider<TraktDebugLogViewModel> traktDebugLogViewModelProvider;

    private Provider<UserSelectionViewModel> userSelectionViewModelProvider;

    /**
     * singletonCImpl and activityRetainedCImpl are assigned before initialize() because it passes
     * those fields into every provider; calling it first would capture null parents.
     * savedStateHandle is only read later, when a provider's get() runs.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * These providers are not wrapped in DoubleCheck, so each get() constructs a new view model
     * and nothing in this class caches it. Ids 0 to 28 follow the view models' simple names in
     * alphabetical order, 29 in total. Each id must match its case in SwitchingProvider.get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.bulkEpisodeReclassifyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.bulkFixViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.collectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.connectAlldebridViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.connectDropboxViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.connectGoogleDriveViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.connectLocalNetworkViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.connectLocalStorageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.connectPremiumizeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.connectRealdebridViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.connectTorboxViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.connectTraktViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.connectWebDavViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.createEditUserViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.dashboardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      // Trace for DetailsViewModel: Hilt looks up the name
      // "com.welsaza.tv.ui.details.DetailsViewModel", getHiltViewModelMap maps it to this field,
      // and get() on it runs case 15 of SwitchingProvider.get().
      this.detailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      // MainViewModel sorts between DetailsViewModel and MetadataOverrideViewModel by simple name,
      // so it gets 16 even though its package differs from the rest.
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.metadataOverrideViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.moviesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.playerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.seasonsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.selectFoldersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.selectGoogleDriveFoldersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.selectPremiumizeFoldersViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.showsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.traktDebugLogViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.userSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
    }

    /**
     * Each call builds a new map over the same provider fields. The raw cast is needed because,
     * for example, a Provider of DetailsViewModel is not a Provider of ViewModel under invariant
     * generics. The key set must equal the one in ActivityCImpl.getViewModelKeys, which is 29
     * entries. builderWithExpectedSize(29) is only a sizing hint, but build() throws if a key is
     * repeated.
     */
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(29).put(LazyClassKeyProvider.bulkEpisodeReclassifyViewModelKey, ((Provider) bulkEpisodeReclassifyViewModelProvider)).put(LazyClassKeyProvider.bulkFixViewModelKey, ((Provider) bulkFixViewModelProvider)).put(LazyClassKeyProvider.collectionViewModelKey, ((Provider) collectionViewModelProvider)).put(LazyClassKeyProvider.connectAlldebridViewModelKey, ((Provider) connectAlldebridViewModelProvider)).put(LazyClassKeyProvider.connectDropboxViewModelKey, ((Provider) connectDropboxViewModelProvider)).put(LazyClassKeyProvider.connectGoogleDriveViewModelKey, ((Provider) connectGoogleDriveViewModelProvider)).put(LazyClassKeyProvider.connectLocalNetworkViewModelKey, ((Provider) connectLocalNetworkViewModelProvider)).put(LazyClassKeyProvider.connectLocalStorageViewModelKey, ((Provider) connectLocalStorageViewModelProvider)).put(LazyClassKeyProvider.connectPremiumizeViewModelKey, ((Provider) connectPremiumizeViewModelProvider)).put(LazyClassKeyProvider.connectRealdebridViewModelKey, ((Provider) connectRealdebridViewModelProvider)).put(LazyClassKeyProvider.connectTorboxViewModelKey, ((Provider) connectTorboxViewModelProvider)).put(LazyClassKeyProvider.connectTraktViewModelKey, ((Provider) connectTraktViewModelProvider)).put(LazyClassKeyProvider.connectWebDavViewModelKey, ((Provider) connectWebDavViewModelProvider)).put(LazyClassKeyProvider.createEditUserViewModelKey, ((Provider) createEditUserViewModelProvider)).put(LazyClassKeyProvider.dashboardViewModelKey, ((Provider) dashboardViewModelProvider)).put(LazyClassKeyProvider.detailsViewModelKey, ((Provider) detailsViewModelProvider)).put(LazyClassKeyProvider.mainViewModelKey, ((Provider) mainViewModelProvider)).put(LazyClassKeyProvider.metadataOverrideViewModelKey, ((Provider) metadataOverrideViewModelProvider)).put(LazyClassKeyProvider.moviesViewModelKey, ((Provider) moviesViewModelProvider)).put(LazyClassKeyProvider.playerViewModelKey, ((Provider) playerViewModelProvider)).put(LazyClassKeyProvider.searchViewModelKey, ((Provider) searchViewModelProvider)).put(LazyClassKeyProvider.seasonsViewModelKey, ((Provider) seasonsViewModelProvider)).put(LazyClassKeyProvider.selectFoldersViewModelKey, ((Provider) selectFoldersViewModelProvider)).put(LazyClassKeyProvider.selectGoogleDriveFoldersViewModelKey, ((Provider) selectGoogleDriveFoldersViewModelProvider)).put(LazyClassKeyProvider.selectPremiumizeFoldersViewModelKey, ((Provider) selectPremiumizeFoldersViewModelProvider)).put(LazyClassKeyProvider.settingsViewModelKey, ((Provider) settingsViewModelProvider)).put(LazyClassKeyProvider.showsViewModelKey, ((Provider) showsViewModelProvider)).put(LazyClassKeyProvider.traktDebugLogViewModelKey, ((Provider) traktDebugLogViewModelProvider)).put(LazyClassKeyProvider.userSelectionViewModelKey, ((Provider) userSelectionViewModelProvider)).build());
    }

    /**
     * Empty, so none of the 29 view models is created through an assisted factory; every one of
     * them comes from the providers in getHiltViewModelMap.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Holds the same 29 strings as ActivityCImpl's LazyClassKeyProvider. A change to one set must
     * be made in the other, or the activity's key map and this provider map would disagree.
     */
    private static final class LazyClassKeyProvider {
      static String mainViewModelKey = "com.welsaza.tv.MainViewModel";

      static String collectionViewModelKey = "com.welsaza.tv.ui.collection.CollectionViewModel";

      static String dashboardViewModelKey = "com.welsaza.tv.ui.dashboard.DashboardViewModel";

      static String traktDebugLogViewModelKey = "com.welsaza.tv.ui.debug.TraktDebugLogViewModel";

      static String bulkEpisodeReclassifyViewModelKey = "com.welsaza.tv.ui.details.BulkEpisodeReclassifyViewModel";

      static String detailsViewModelKey = "com.welsaza.tv.ui.details.DetailsViewModel";

      static String metadataOverrideViewModelKey = "com.welsaza.tv.ui.details.MetadataOverrideViewModel";

      static String selectFoldersViewModelKey = "com.welsaza.tv.ui.folders.SelectFoldersViewModel";

      static String selectGoogleDriveFoldersViewModelKey = "com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersViewModel";

      static String selectPremiumizeFoldersViewModelKey = "com.welsaza.tv.ui.folders.SelectPremiumizeFoldersViewModel";

      static String moviesViewModelKey = "com.welsaza.tv.ui.movies.MoviesViewModel";

      static String playerViewModelKey = "com.welsaza.tv.ui.player.PlayerViewModel";

      static String searchViewModelKey = "com.welsaza.tv.ui.search.SearchViewModel";

      static String seasonsViewModelKey = "com.welsaza.tv.ui.seasons.SeasonsViewModel";

      static String connectAlldebridViewModelKey = "com.welsaza.tv.ui.settings.ConnectAlldebridViewModel";

      static String connectDropboxViewModelKey = "com.welsaza.tv.ui.settings.ConnectDropboxViewModel";

      static String connectGoogleDriveViewModelKey = "com.welsaza.tv.ui.settings.ConnectGoogleDriveViewModel";

      static String connectLocalNetworkViewModelKey = "com.welsaza.tv.ui.settings.ConnectLocalNetworkViewModel";

      static String connectLocalStorageViewModelKey = "com.welsaza.tv.ui.settings.ConnectLocalStorageViewModel";

      static String connectPremiumizeViewModelKey = "com.welsaza.tv.ui.settings.ConnectPremiumizeViewModel";

      static String connectRealdebridViewModelKey = "com.welsaza.tv.ui.settings.ConnectRealdebridViewModel";

      static String connectTorboxViewModelKey = "com.welsaza.tv.ui.settings.ConnectTorboxViewModel";

      static String connectTraktViewModelKey = "com.welsaza.tv.ui.settings.ConnectTraktViewModel";

      static String connectWebDavViewModelKey = "com.welsaza.tv.ui.settings.ConnectWebDavViewModel";

      static String createEditUserViewModelKey = "com.welsaza.tv.ui.settings.CreateEditUserViewModel";

      static String settingsViewModelKey = "com.welsaza.tv.ui.settings.SettingsViewModel";

      static String bulkFixViewModelKey = "com.welsaza.tv.ui.settings.bulk.BulkFixViewModel";

      static String showsViewModelKey = "com.welsaza.tv.ui.shows.ShowsViewModel";

      static String userSelectionViewModelKey = "com.welsaza.tv.ui.users.UserSelectionViewModel";

      MainViewModel mainViewModel;

      CollectionViewModel collectionViewModel;

      DashboardViewModel dashboardViewModel;

      TraktDebugLogViewModel traktDebugLogViewModel;

      BulkEpisodeReclassifyViewModel bulkEpisodeReclassifyViewModel;

      DetailsViewModel detailsViewModel;

      MetadataOverrideViewModel metadataOverrideViewModel;

      SelectFoldersViewModel selectFoldersViewModel;

      SelectGoogleDriveFoldersViewModel selectGoogleDriveFoldersViewModel;

      SelectPremiumizeFoldersViewModel selectPremiumizeFoldersViewModel;

      MoviesViewModel moviesViewModel;

      PlayerViewModel playerViewModel;

      SearchViewModel searchViewModel;

      SeasonsViewModel seasonsViewModel;

      ConnectAlldebridViewModel connectAlldebridViewModel;

      ConnectDropboxViewModel connectDropboxViewModel;

      ConnectGoogleDriveViewModel connectGoogleDriveViewModel;

      ConnectLocalNetworkViewModel connectLocalNetworkViewModel;

      ConnectLocalStorageViewModel connectLocalStorageViewModel;

      ConnectPremiumizeViewModel connectPremiumizeViewModel;

      ConnectRealdebridViewModel connectRealdebridViewModel;

      ConnectTorboxViewModel connectTorboxViewModel;

      ConnectTraktViewModel connectTraktViewModel;

      ConnectWebDavViewModel connectWebDavViewModel;

      CreateEditUserViewModel createEditUserViewModel;

      SettingsViewModel settingsViewModel;

      BulkFixViewModel bulkFixViewModel;

      ShowsViewModel showsViewModel;

      UserSelectionViewModel userSelectionViewModel;
    }

    /**
     * One class serves all 29 view models, and the id picks the constructor call.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Valid values are 0 to 28. Anything else reaches the default branch, which throws
       * AssertionError carrying the id.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Java evaluates constructor arguments left to right, so on a view model's first creation
        // the root singletons it needs are built in argument order, each through its own memoized
        // provider, before the view model constructor runs.
        switch (id) {
          case 0: // com.welsaza.tv.ui.details.BulkEpisodeReclassifyViewModel 
          // Gets the TMDB API, its key string and the TmdbRepository as separate arguments, plus
          // three DAOs; each DAO call asks the single database afresh.
          return (T) new BulkEpisodeReclassifyViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaFileDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.provideTmdbRepositoryProvider.get());

          case 1: // com.welsaza.tv.ui.settings.bulk.BulkFixViewModel 
          // The bulk-fix view model takes no SavedStateHandle, and here the TMDB API and key come
          // last instead of right after the handle.
          return (T) new BulkFixViewModel(singletonCImpl.mediaItemDao(), singletonCImpl.mediaFileDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get());

          case 2: // com.welsaza.tv.ui.collection.CollectionViewModel 
          // Collection screen: reads collections and per-user settings through DAOs, and users and
          // the session through the two user repositories.
          return (T) new CollectionViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.mediaCollectionV2Dao(), singletonCImpl.userSettingsDao(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.userSessionRepositoryProvider.get());

          case 3: // com.welsaza.tv.ui.settings.ConnectAlldebridViewModel 
          // The four debrid connect view models share this shape: ApiService, preferences, source
          // repository, their own repo, then the handle last. Building it may also build the base
          // OkHttpClient, which both ApiService and AlldebridApi are made from.
          return (T) new ConnectAlldebridViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.alldebridRepoProvider.get(), viewModelCImpl.savedStateHandle);

          case 4: // com.welsaza.tv.ui.settings.ConnectDropboxViewModel 
          // Needs only the Dropbox auth manager and the source-instance DAO. The auth manager's
          // first creation also builds SharedPreferences and the preferences repository.
          return (T) new ConnectDropboxViewModel(singletonCImpl.dropboxAuthManagerProvider.get(), singletonCImpl.sourceInstanceDao());

          case 5: // com.welsaza.tv.ui.settings.ConnectGoogleDriveViewModel 
          // Unlike the debrid connect view models it receives no repo of its own, only ApiService,
          // preferences, the source repository and the handle.
          return (T) new ConnectGoogleDriveViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), viewModelCImpl.savedStateHandle);

          case 6: // com.welsaza.tv.ui.settings.ConnectLocalNetworkViewModel 
          // Receives the same CredentialsManager instance that SmbRepo holds. The SyncManager
          // argument can build most of the graph on first use, since SyncManager depends on nine
          // source repos.
          return (T) new ConnectLocalNetworkViewModel(singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.credentialsManagerProvider.get(), singletonCImpl.syncManagerProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaFileDao(), singletonCImpl.smbRepoProvider.get());

          case 7: // com.welsaza.tv.ui.settings.ConnectLocalStorageViewModel 
          // Local storage repo plus the source repository, preferences and SyncManager; this view
          // model is given no DAO.
          return (T) new ConnectLocalStorageViewModel(singletonCImpl.localStorageRepoProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.syncManagerProvider.get());

          case 8: // com.welsaza.tv.ui.settings.ConnectPremiumizeViewModel 
          // Same shape as the Alldebrid connect view model, with PremiumizeRepo as its own repo.
          return (T) new ConnectPremiumizeViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.premiumizeRepoProvider.get(), viewModelCImpl.savedStateHandle);

          case 9: // com.welsaza.tv.ui.settings.ConnectRealdebridViewModel 
          // Same shape again, with RealdebridRepo; this repo is the one also handed to
          // DetailsViewModel, PlayerViewModel, SettingsViewModel and SyncManager.
          return (T) new ConnectRealdebridViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.realdebridRepoProvider.get(), viewModelCImpl.savedStateHandle);

          case 10: // com.welsaza.tv.ui.settings.ConnectTorboxViewModel 
          // Same shape, with TorboxRepo.
          return (T) new ConnectTorboxViewModel(singletonCImpl.provideApiServiceProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.torboxRepoProvider.get(), viewModelCImpl.savedStateHandle);

          case 11: // com.welsaza.tv.ui.settings.ConnectTraktViewModel 
          // Receives TraktApi and TraktRepository, which holds that same TraktApi instance, plus
          // preferences.
          return (T) new ConnectTraktViewModel(singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 12: // com.welsaza.tv.ui.settings.ConnectWebDavViewModel 
          // Gets the WebDavAuthInterceptor singleton together with the shared CredentialsManager
          // and SyncManager, plus WebDavRepo and MediaFileDao.
          return (T) new ConnectWebDavViewModel(singletonCImpl.webDavRepoProvider.get(), singletonCImpl.webDavAuthInterceptorProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.credentialsManagerProvider.get(), singletonCImpl.syncManagerProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaFileDao());

          case 13: // com.welsaza.tv.ui.settings.CreateEditUserViewModel 
          // Works only through the user and session repositories, with no DAO passed in.
          return (T) new CreateEditUserViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.userSessionRepositoryProvider.get());

          case 14: // com.welsaza.tv.ui.dashboard.DashboardViewModel 
          // Receives the HomeChannelsManager and SyncManager singletons, the same objects
          // DetailsViewModel, PlayerViewModel and the sync layer hold.
          return (T) new DashboardViewModel(singletonCImpl.mediaItemDao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.artworkResolverProvider.get(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.homeChannelsManagerProvider.get(), singletonCImpl.syncManagerProvider.get());

          case 15: // com.welsaza.tv.ui.details.DetailsViewModel 
          // The largest view model here, with 24 arguments: the handle, seven DAOs and most
          // repositories, including seven source repos. Its first creation can build SyncManager
          // and, through it, nearly every root singleton.
          return (T) new DetailsViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.mediaItemDao(), singletonCImpl.mediaFileDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.mediaTrackV2Dao(), singletonCImpl.sourceInstanceDao(), singletonCImpl.mediaItemCreditDao(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaTrackRepositoryProvider.get(), singletonCImpl.dropboxRepoProvider.get(), singletonCImpl.realdebridRepoProvider.get(), singletonCImpl.torboxRepoProvider.get(), singletonCImpl.alldebridRepoProvider.get(), singletonCImpl.premiumizeRepoProvider.get(), singletonCImpl.googleDriveRepoProvider.get(), singletonCImpl.smbRepoProvider.get(), singletonCImpl.homeChannelsManagerProvider.get(), singletonCImpl.tmdbCollectionRepositoryProvider.get(), singletonCImpl.movieRecommendationRepositoryProvider.get(), singletonCImpl.personDetailsRepositoryProvider.get(), singletonCImpl.syncManagerProvider.get());

          case 16: // com.welsaza.tv.MainViewModel 
          // Twelve arguments. It is the only view model given the AppDatabase object itself and
          // the raw SharedPreferences, alongside the usual repositories.
          return (T) new MainViewModel(singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.dropboxAuthManagerProvider.get(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.provideSharedPreferencesProvider.get(), singletonCImpl.provideMetadataScanManagerProvider.get(), singletonCImpl.realdebridRepoProvider.get(), singletonCImpl.smbRepoProvider.get(), singletonCImpl.syncManagerProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.tmdbCollectionRepositoryProvider.get(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.userRepositoryProvider.get());

          case 17: // com.welsaza.tv.ui.details.MetadataOverrideViewModel 
          // Uses both TmdbRepository and TmdbCollectionRepository plus the raw TMDB API and key,
          // and reads and writes through two DAOs.
          return (T) new MetadataOverrideViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.tmdbCollectionRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 18: // com.welsaza.tv.ui.movies.MoviesViewModel 
          // Movies screen: items, collections and per-user settings from DAOs, plus session,
          // preferences and SyncManager.
          return (T) new MoviesViewModel(singletonCImpl.mediaItemDao(), singletonCImpl.mediaCollectionV2Dao(), singletonCImpl.userSettingsDao(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.syncManagerProvider.get());

          case 19: // com.welsaza.tv.ui.player.PlayerViewModel 
          // 26 arguments. The Context comes straight from ApplicationContextModule, not through
          // the memoized Context provider that HomeChannelsManager uses. It also gets the shared
          // application CoroutineScope, the streaming OkHttpClient and the single SimpleCache.
          return (T) new PlayerViewModel(viewModelCImpl.savedStateHandle, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.mediaItemDao(), singletonCImpl.mediaFileDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.mediaTrackV2Dao(), singletonCImpl.userSettingsDao(), singletonCImpl.mediaTrackRepositoryProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.introDbRepositoryProvider.get(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.dropboxRepoProvider.get(), singletonCImpl.realdebridRepoProvider.get(), singletonCImpl.torboxRepoProvider.get(), singletonCImpl.alldebridRepoProvider.get(), singletonCImpl.premiumizeRepoProvider.get(), singletonCImpl.googleDriveRepoProvider.get(), singletonCImpl.smbRepoProvider.get(), singletonCImpl.openSubtitlesRepoProvider.get(), singletonCImpl.homeChannelsManagerProvider.get(), singletonCImpl.traktScrobblerProvider.get(), singletonCImpl.provideApplicationScopeProvider.get(), singletonCImpl.provideStreamingOkHttpClientProvider.get(), singletonCImpl.provideMediaCacheProvider.get());

          case 20: // com.welsaza.tv.ui.search.SearchViewModel 
          // The smallest dependency set of the 29: one DAO.
          return (T) new SearchViewModel(singletonCImpl.mediaItemDao());

          case 21: // com.welsaza.tv.ui.seasons.SeasonsViewModel 
          // The handle is the last argument here, unlike DetailsViewModel where it comes first;
          // each argument list follows its own constructor.
          return (T) new SeasonsViewModel(singletonCImpl.mediaItemDao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.mediaItemCreditDao(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.movieRecommendationRepositoryProvider.get(), singletonCImpl.personDetailsRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.artworkResolverProvider.get(), viewModelCImpl.savedStateHandle);

          case 22: // com.welsaza.tv.ui.folders.SelectFoldersViewModel 
          // Each folder picker gets its own source repo plus the shared source repository and
          // preferences; the Drive and Premiumize pickers follow the same pattern.
          return (T) new SelectFoldersViewModel(singletonCImpl.dropboxRepoProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 23: // com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersViewModel 
          return (T) new SelectGoogleDriveFoldersViewModel(singletonCImpl.googleDriveRepoProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 24: // com.welsaza.tv.ui.folders.SelectPremiumizeFoldersViewModel 
          return (T) new SelectPremiumizeFoldersViewModel(singletonCImpl.premiumizeRepoProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 25: // com.welsaza.tv.ui.settings.SettingsViewModel 
          // 23 arguments, covering six cloud and debrid repos, the SMB and WebDAV repos,
          // TraktRepository and WorkManager. Its WebDavAuthInterceptor and CredentialsManager are
          // the same instances the app and the connect view models receive.
          return (T) new SettingsViewModel(singletonCImpl.dropboxRepoProvider.get(), singletonCImpl.realdebridRepoProvider.get(), singletonCImpl.torboxRepoProvider.get(), singletonCImpl.alldebridRepoProvider.get(), singletonCImpl.premiumizeRepoProvider.get(), singletonCImpl.googleDriveRepoProvider.get(), singletonCImpl.dropboxAuthManagerProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.credentialsManagerProvider.get(), singletonCImpl.userRepositoryProvider.get(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.syncedFolderV2Dao(), singletonCImpl.userSettingsDao(), singletonCImpl.syncManagerProvider.get(), singletonCImpl.webDavAuthInterceptorProvider.get(), singletonCImpl.smbRepoProvider.get(), singletonCImpl.webDavRepoProvider.get(), singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.provideWorkManagerProvider.get());

          case 26: // com.welsaza.tv.ui.shows.ShowsViewModel 
          // Like MoviesViewModel, minus the collection DAO.
          return (T) new ShowsViewModel(singletonCImpl.mediaItemDao(), singletonCImpl.userSettingsDao(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.syncManagerProvider.get());

          case 27: // com.welsaza.tv.ui.debug.TraktDebugLogViewModel 
          // Shares the single TraktEventLogger with TraktRepository, both Trakt workers and
          // TraktScrobbler.
          return (T) new TraktDebugLogViewModel(singletonCImpl.traktEventLoggerProvider.get());

          case 28: // com.welsaza.tv.ui.users.UserSelectionViewModel 
          // Same two repositories as CreateEditUserViewModel, in the same order.
          return (T) new UserSelectionViewModel(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.userSessionRepositoryProvider.get());

          // Reached only for an id outside 0 to 28; the id becomes the error message.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component kept across activity recreation. It owns one ActivityRetainedLifecycle and creates
   * activity components on demand.
   */
  private static final class ActivityRetainedCImpl extends WelsazaApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Memoized with DoubleCheck, so every getActivityRetainedLifecycle() call on this component
     * returns the same object; a different retained component gets a different one.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * Returns a new builder per call; each activity component built from it shares this retained
     * component and its lifecycle.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Single-case provider: id 0 is the only one this component assigns.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The lifecycle comes from Hilt's lifecycle module, and the DoubleCheck wrapper keeps
          // the first result.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component. It keeps only the root reference and declares no injection methods here.
   */
  private static final class ServiceCImpl extends WelsazaApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Root component. It owns the ApplicationContextModule and 61 memoized provider fields whose
   * SwitchingProvider ids run from 0 to 60: 58 use DoubleCheck, and the three worker factories use
   * SingleCheck.
   */
  private static final class SingletonCImpl extends WelsazaApp_HiltComponents.SingletonC {
    /**
     * Read directly by many SwitchingProvider cases, which pass its Context to constructors
     * without going through the memoized Context provider.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference handed to every SwitchingProvider and to the child builders.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * This Context goes through AppModule on top of the module's Context; only HomeChannelsManager
     * reads this memoized copy.
     */
    private Provider<Context> provideApplicationContextProvider;

    /**
     * Every DAO accessor below reads this one provider, so all DAOs come from the same database
     * instance.
     */
    private Provider<AppDatabase> provideAppDatabaseProvider;

    private Provider<UserRepository> userRepositoryProvider;

    private Provider<UserPreferencesRepository> provideUserPreferencesRepositoryProvider;

    /**
     * One CoroutineScope handed to HomeChannelsManager, UserSessionRepository, WebDavSslManager,
     * ArtworkResolver, MediaTrackRepository and PlayerViewModel.
     */
    private Provider<CoroutineScope> provideApplicationScopeProvider;

    private Provider<UserSessionRepository> userSessionRepositoryProvider;

    private Provider<HomeChannelsManager> homeChannelsManagerProvider;

    /**
     * The three worker assisted-factory providers use SingleCheck instead of DoubleCheck.
     */
    private Provider<HomeChannelsWorker_AssistedFactory> homeChannelsWorker_AssistedFactoryProvider;

    /**
     * Three OkHttpClient fields exist: this base client, the streaming client and the Google Drive
     * client. They share a type, so the field name, not the type, decides which client each
     * constructor receives.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<TraktApi> provideTraktApiProvider;

    private Provider<TraktRepository> traktRepositoryProvider;

    private Provider<TraktHistoryImportWorker_AssistedFactory> traktHistoryImportWorker_AssistedFactoryProvider;

    private Provider<Gson> provideGsonProvider;

    private Provider<TraktScrobbleWorker_AssistedFactory> traktScrobbleWorker_AssistedFactoryProvider;

    private Provider<AppLifecycleObserver> appLifecycleObserverProvider;

    private Provider<SmbImageFetcher.Factory> smbImageFetcherFactoryProvider;

    private Provider<DropboxImageFetcher.Factory> dropboxImageFetcherFactoryProvider;

    private Provider<WebDavAuthInterceptor> webDavAuthInterceptorProvider;

    private Provider<GoogleDriveAuthInterceptor> googleDriveAuthInterceptorProvider;

    private Provider<WebDavSslManager> webDavSslManagerProvider;

    private Provider<MediaSourceRepository> mediaSourceRepositoryProvider;

    private Provider<CredentialsManager> credentialsManagerProvider;

    private Provider<SmbRepo> smbRepoProvider;

    private Provider<SharedPreferences> provideSharedPreferencesProvider;

    private Provider<DropboxAuthManager> dropboxAuthManagerProvider;

    private Provider<DropboxRepo> dropboxRepoProvider;

    private Provider<GoogleOAuthTokenApi> provideGoogleOAuthTokenApiProvider;

    private Provider<GoogleDriveAuthManager> googleDriveAuthManagerProvider;

    private Provider<ArtworkResolver> artworkResolverProvider;

    private Provider<TmdbApi> provideTmdbApiProvider;

    /**
     * The TMDB API key string, produced once by AppModule and passed to TMDB consumers alongside
     * TmdbApi.
     */
    private Provider<String> provideTmdbApiKeyProvider;

    private Provider<TmdbRepository> provideTmdbRepositoryProvider;

    private Provider<ApiService> provideApiServiceProvider;

    private Provider<AlldebridApi> provideAlldebridApiProvider;

    private Provider<AlldebridRepo> alldebridRepoProvider;

    private Provider<LocalStorageRepo> localStorageRepoProvider;

    private Provider<RealdebridApi> provideRealdebridApiProvider;

    private Provider<RealdebridRepo> realdebridRepoProvider;

    private Provider<TorboxApi> provideTorboxApiProvider;

    private Provider<TorboxRepo> torboxRepoProvider;

    private Provider<PremiumizeApi> providePremiumizeApiProvider;

    private Provider<PremiumizeRepo> premiumizeRepoProvider;

    private Provider<WebDavRepo> webDavRepoProvider;

    private Provider<MetadataScanManager> provideMetadataScanManagerProvider;

    /**
     * Streaming client built from the WebDAV and Drive interceptors and the SSL manager;
     * MediaTrackRepository and PlayerViewModel receive it.
     */
    private Provider<OkHttpClient> provideStreamingOkHttpClientProvider;

    private Provider<MediaTrackRepository> mediaTrackRepositoryProvider;

    /**
     * Drive client built from the base client plus GoogleDriveAuthInterceptor; only GoogleDriveApi
     * receives it.
     */
    private Provider<OkHttpClient> provideGoogleDriveOkHttpClientProvider;

    private Provider<GoogleDriveApi> provideGoogleDriveApiProvider;

    private Provider<GoogleDriveRepo> googleDriveRepoProvider;

    private Provider<TmdbCollectionRepository> tmdbCollectionRepositoryProvider;

    private Provider<SyncManager> syncManagerProvider;

    private Provider<MovieRecommendationRepository> movieRecommendationRepositoryProvider;

    private Provider<PersonDetailsRepository> personDetailsRepositoryProvider;

    private Provider<IntroDbApi> provideIntroDbApiProvider;

    private Provider<IntroDbRepository> introDbRepositoryProvider;

    private Provider<OpenSubtitlesApi> provideOpenSubtitlesApiProvider;

    private Provider<OpenSubtitlesRepo> openSubtitlesRepoProvider;

    private Provider<TraktEventLogger> traktEventLoggerProvider;

    private Provider<TraktScrobbler> traktScrobblerProvider;

    private Provider<WorkManager> provideWorkManagerProvider;

    /**
     * Media3 lets only one SimpleCache use a cache folder at a time, and DoubleCheck keeps this
     * graph to a single instance.
     */
    private Provider<SimpleCache> provideMediaCacheProvider;

    /**
     * Stores the module, then creates all providers. No provider's get() runs during construction,
     * so nothing is built until something asks for it.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * DAO accessors are not memoized: each call gets the single AppDatabase and asks AppModule for
     * the DAO again. Only the database itself is cached here.
     */
    private MediaItemDao mediaItemDao() {
      return AppModule_ProvideMediaItemDaoFactory.provideMediaItemDao(provideAppDatabaseProvider.get());
    }

    private MediaUserStateDao mediaUserStateDao() {
      return AppModule_ProvideMediaUserStateDaoFactory.provideMediaUserStateDao(provideAppDatabaseProvider.get());
    }

    /**
     * Used only to build UserRepository.
     */
    private UserDao userDao() {
      return AppModule_ProvideUserDaoFactory.provideUserDao(provideAppDatabaseProvider.get());
    }

    private UserSettingsDao userSettingsDao() {
      return AppModule_ProvideUserSettingsDaoFactory.provideUserSettingsDao(provideAppDatabaseProvider.get());
    }

    private MediaFileDao mediaFileDao() {
      return AppModule_ProvideMediaFileDaoFactory.provideMediaFileDao(provideAppDatabaseProvider.get());
    }

    private MediaMetadataV2Dao mediaMetadataV2Dao() {
      return AppModule_ProvideMediaMetadataV2DaoFactory.provideMediaMetadataV2Dao(provideAppDatabaseProvider.get());
    }

    /**
     * Handed to TraktScrobbleWorker and TraktScrobbler.
     */
    private TraktScrobbleEventDao traktScrobbleEventDao() {
      return AppModule_ProvideTraktScrobbleEventDaoFactory.provideTraktScrobbleEventDao(provideAppDatabaseProvider.get());
    }

    /**
     * Keys are worker class names as strings, each mapped to one of the three assisted-factory
     * providers. The raw casts let a Provider of a specific factory stand as a Provider of
     * WorkerAssistedFactory. ImmutableMap.of throws IllegalArgumentException on a repeated key,
     * and a new map is built per call.
     */
    private Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      return ImmutableMap.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>of("com.welsaza.tv.data.sync.HomeChannelsWorker", ((Provider) homeChannelsWorker_AssistedFactoryProvider), "com.welsaza.tv.data.sync.TraktHistoryImportWorker", ((Provider) traktHistoryImportWorker_AssistedFactoryProvider), "com.welsaza.tv.data.sync.TraktScrobbleWorker", ((Provider) traktScrobbleWorker_AssistedFactoryProvider));
    }

    /**
     * Wraps the map in a new HiltWorkerFactory on every call; the memoized assisted factories
     * inside are shared between calls.
     */
    private HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * Used by DropboxRepo, MediaSourceRepository, SyncManager and two view models.
     */
    private SourceInstanceDao sourceInstanceDao() {
      return AppModule_ProvideSourceInstanceDaoFactory.provideSourceInstanceDao(provideAppDatabaseProvider.get());
    }

    private SyncedFolderV2Dao syncedFolderV2Dao() {
      return AppModule_ProvideSyncedFolderV2DaoFactory.provideSyncedFolderV2Dao(provideAppDatabaseProvider.get());
    }

    /**
     * PersonDao reaches only TmdbRepository and PersonDetailsRepository.
     */
    private PersonDao personDao() {
      return AppModule_ProvidePersonDaoFactory.providePersonDao(provideAppDatabaseProvider.get());
    }

    private MediaItemCreditDao mediaItemCreditDao() {
      return AppModule_ProvideMediaItemCreditDaoFactory.provideMediaItemCreditDao(provideAppDatabaseProvider.get());
    }

    private MediaCollectionV2Dao mediaCollectionV2Dao() {
      return AppModule_ProvideMediaCollectionV2DaoFactory.provideMediaCollectionV2Dao(provideAppDatabaseProvider.get());
    }

    private MediaTrackV2Dao mediaTrackV2Dao() {
      return AppModule_ProvideMediaTrackV2DaoFactory.provideMediaTrackV2Dao(provideAppDatabaseProvider.get());
    }

    /**
     * Creates providers only. The order puts traktEventLoggerProvider ahead of
     * traktRepositoryProvider, for example, but nothing is fetched here, so the fields only need
     * to be set before the first get() from outside. Ids are case labels in
     * SwitchingProvider.get() and need not follow the field order.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideApplicationContextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(singletonCImpl, 2));
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 3));
      this.userRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserRepository>(singletonCImpl, 5));
      this.provideUserPreferencesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserPreferencesRepository>(singletonCImpl, 6));
      this.provideApplicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 7));
      this.userSessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserSessionRepository>(singletonCImpl, 4));
      this.homeChannelsManagerProvider = DoubleCheck.provider(new SwitchingProvider<HomeChannelsManager>(singletonCImpl, 1));
      // SingleCheck caches without locking, so two threads racing on the first get() may each
      // create a factory; either one builds workers from the same root providers.
      this.homeChannelsWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<HomeChannelsWorker_AssistedFactory>(singletonCImpl, 0));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 11));
      this.provideTraktApiProvider = DoubleCheck.provider(new SwitchingProvider<TraktApi>(singletonCImpl, 10));
      this.traktEventLoggerProvider = DoubleCheck.provider(new SwitchingProvider<TraktEventLogger>(singletonCImpl, 12));
      this.traktRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TraktRepository>(singletonCImpl, 9));
      this.traktHistoryImportWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<TraktHistoryImportWorker_AssistedFactory>(singletonCImpl, 8));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 14));
      this.traktScrobbleWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<TraktScrobbleWorker_AssistedFactory>(singletonCImpl, 13));
      this.appLifecycleObserverProvider = DoubleCheck.provider(new SwitchingProvider<AppLifecycleObserver>(singletonCImpl, 15));
      this.mediaSourceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MediaSourceRepository>(singletonCImpl, 17));
      this.credentialsManagerProvider = DoubleCheck.provider(new SwitchingProvider<CredentialsManager>(singletonCImpl, 19));
      this.smbRepoProvider = DoubleCheck.provider(new SwitchingProvider<SmbRepo>(singletonCImpl, 18));
      this.smbImageFetcherFactoryProvider = DoubleCheck.provider(new SwitchingProvider<SmbImageFetcher.Factory>(singletonCImpl, 16));
      this.provideSharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(singletonCImpl, 23));
      this.dropboxAuthManagerProvider = DoubleCheck.provider(new SwitchingProvider<DropboxAuthManager>(singletonCImpl, 22));
      this.dropboxRepoProvider = DoubleCheck.provider(new SwitchingProvider<DropboxRepo>(singletonCImpl, 21));
      this.dropboxImageFetcherFactoryProvider = DoubleCheck.provider(new SwitchingProvider<DropboxImageFetcher.Factory>(singletonCImpl, 20));
      this.webDavAuthInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<WebDavAuthInterceptor>(singletonCImpl, 24));
      this.provideGoogleOAuthTokenApiProvider = DoubleCheck.provider(new SwitchingProvider<GoogleOAuthTokenApi>(singletonCImpl, 27));
      this.googleDriveAuthManagerProvider = DoubleCheck.provider(new SwitchingProvider<GoogleDriveAuthManager>(singletonCImpl, 26));
      this.googleDriveAuthInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<GoogleDriveAuthInterceptor>(singletonCImpl, 25));
      this.webDavSslManagerProvider = DoubleCheck.provider(new SwitchingProvider<WebDavSslManager>(singletonCImpl, 28));
      this.artworkResolverProvider = DoubleCheck.provider(new SwitchingProvider<ArtworkResolver>(singletonCImpl, 29));
      this.provideTmdbApiProvider = DoubleCheck.provider(new SwitchingProvider<TmdbApi>(singletonCImpl, 30));
      // DoubleCheck caches the key after the first call, so AppModule produces it once per graph.
      this.provideTmdbApiKeyProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 31));
      this.provideTmdbRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TmdbRepository>(singletonCImpl, 32));
      this.provideApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<ApiService>(singletonCImpl, 33));
      this.provideAlldebridApiProvider = DoubleCheck.provider(new SwitchingProvider<AlldebridApi>(singletonCImpl, 35));
      this.alldebridRepoProvider = DoubleCheck.provider(new SwitchingProvider<AlldebridRepo>(singletonCImpl, 34));
      this.localStorageRepoProvider = DoubleCheck.provider(new SwitchingProvider<LocalStorageRepo>(singletonCImpl, 37));
      this.provideRealdebridApiProvider = DoubleCheck.provider(new SwitchingProvider<RealdebridApi>(singletonCImpl, 39));
      this.realdebridRepoProvider = DoubleCheck.provider(new SwitchingProvider<RealdebridRepo>(singletonCImpl, 38));
      this.provideTorboxApiProvider = DoubleCheck.provider(new SwitchingProvider<TorboxApi>(singletonCImpl, 41));
      this.torboxRepoProvider = DoubleCheck.provider(new SwitchingProvider<TorboxRepo>(singletonCImpl, 40));
      this.providePremiumizeApiProvider = DoubleCheck.provider(new SwitchingProvider<PremiumizeApi>(singletonCImpl, 43));
      this.premiumizeRepoProvider = DoubleCheck.provider(new SwitchingProvider<PremiumizeRepo>(singletonCImpl, 42));
      this.webDavRepoProvider = DoubleCheck.provider(new SwitchingProvider<WebDavRepo>(singletonCImpl, 44));
      this.provideMetadataScanManagerProvider = DoubleCheck.provider(new SwitchingProvider<MetadataScanManager>(singletonCImpl, 45));
      this.provideStreamingOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 47));
      this.mediaTrackRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MediaTrackRepository>(singletonCImpl, 46));
      this.provideGoogleDriveOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 50));
      this.provideGoogleDriveApiProvider = DoubleCheck.provider(new SwitchingProvider<GoogleDriveApi>(singletonCImpl, 49));
      this.googleDriveRepoProvider = DoubleCheck.provider(new SwitchingProvider<GoogleDriveRepo>(singletonCImpl, 48));
      this.tmdbCollectionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TmdbCollectionRepository>(singletonCImpl, 51));
      this.syncManagerProvider = DoubleCheck.provider(new SwitchingProvider<SyncManager>(singletonCImpl, 36));
      this.movieRecommendationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MovieRecommendationRepository>(singletonCImpl, 52));
      this.personDetailsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PersonDetailsRepository>(singletonCImpl, 53));
      this.provideIntroDbApiProvider = DoubleCheck.provider(new SwitchingProvider<IntroDbApi>(singletonCImpl, 55));
      this.introDbRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<IntroDbRepository>(singletonCImpl, 54));
      this.provideOpenSubtitlesApiProvider = DoubleCheck.provider(new SwitchingProvider<OpenSubtitlesApi>(singletonCImpl, 57));
      this.openSubtitlesRepoProvider = DoubleCheck.provider(new SwitchingProvider<OpenSubtitlesRepo>(singletonCImpl, 56));
      this.provideWorkManagerProvider = DoubleCheck.provider(new SwitchingProvider<WorkManager>(singletonCImpl, 59));
      this.traktScrobblerProvider = DoubleCheck.provider(new SwitchingProvider<TraktScrobbler>(singletonCImpl, 58));
      // Last assignment; WelsazaApp injection can run once the constructor returns.
      this.provideMediaCacheProvider = DoubleCheck.provider(new SwitchingProvider<SimpleCache>(singletonCImpl, 60));
    }

    /**
     * Public entry for the application; the helper fills the fields and returns the same instance.
     */
    @Override
    public void injectWelsazaApp(WelsazaApp welsazaApp) {
      injectWelsazaApp2(welsazaApp);
    }

    /**
     * No value is bound, so Hilt keeps its default fragment getContext behaviour.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Returns a new builder per call, rooted in this component.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Returns a new builder per call; service components hold only this root as parent.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Injection follows the calls below in order, and each get() builds its singleton the first
     * time. The Dropbox factory pulls in DropboxRepo, DropboxAuthManager, SharedPreferences and
     * the base client; the Drive interceptor pulls in GoogleDriveAuthManager and the OAuth token
     * API, so by the end a large part of the graph exists.
     */
    private WelsazaApp injectWelsazaApp2(WelsazaApp instance) {
      // A new HiltWorkerFactory is made per injection; its three assisted factories come from the
      // memoized providers and are not built until a worker is requested.
      WelsazaApp_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      // AppLifecycleObserver needs the preferences repository, which is built here if nothing
      // asked for it earlier.
      WelsazaApp_MembersInjector.injectAppLifecycleObserver(instance, appLifecycleObserverProvider.get());
      WelsazaApp_MembersInjector.injectSmbImageFetcherFactory(instance, smbImageFetcherFactoryProvider.get());
      WelsazaApp_MembersInjector.injectDropboxImageFetcherFactory(instance, dropboxImageFetcherFactoryProvider.get());
      WelsazaApp_MembersInjector.injectWebDavAuthInterceptor(instance, webDavAuthInterceptorProvider.get());
      WelsazaApp_MembersInjector.injectGoogleDriveAuthInterceptor(instance, googleDriveAuthInterceptorProvider.get());
      // MediaSourceRepository already exists from the SMB factory, so the application
      // CoroutineScope may be the only new object built for this step.
      WelsazaApp_MembersInjector.injectWebDavSslManager(instance, webDavSslManagerProvider.get());
      return instance;
    }

    /**
     * Root switching provider with ids 0 to 60; one class covers every root binding and the id
     * selects the branch.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each branch builds a new object; caching comes from the DoubleCheck or SingleCheck
        // wrapper around this provider, not from here.
        switch (id) {
          case 0: // com.welsaza.tv.data.sync.HomeChannelsWorker_AssistedFactory 
          // Returns an anonymous factory. Each create() builds a new worker and fetches
          // HomeChannelsManager at that moment, which is the same single instance every time.
          return (T) new HomeChannelsWorker_AssistedFactory() {
            @Override
            public HomeChannelsWorker create(Context appContext, WorkerParameters workerParams) {
              return new HomeChannelsWorker(appContext, workerParams, singletonCImpl.homeChannelsManagerProvider.get());
            }
          };

          case 1: // com.welsaza.tv.data.sync.HomeChannelsManager 
          // The only branch that reads the memoized Context provider instead of the module
          // directly.
          return (T) new HomeChannelsManager(singletonCImpl.provideApplicationContextProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 2: // android.content.Context 
          // Runs the module's Context through AppModule; whatever AppModule returns is cached by
          // DoubleCheck.
          return (T) AppModule_ProvideApplicationContextFactory.provideApplicationContext(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // com.welsaza.tv.data.db.AppDatabase 
          // Builds the database from the module's Context; DoubleCheck keeps the first instance,
          // and every DAO accessor reads it.
          return (T) DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4: // com.welsaza.tv.data.repository.UserSessionRepository 
          // Depends on UserRepository, preferences and the application scope; requesting it builds
          // those first, in that order.
          return (T) new UserSessionRepository(singletonCImpl.userRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 5: // com.welsaza.tv.data.repository.UserRepository 
          // UserDao and UserSettingsDao both come from the same database instance.
          return (T) new UserRepository(singletonCImpl.userDao(), singletonCImpl.userSettingsDao());

          case 6: // com.welsaza.tv.data.repository.UserPreferencesRepository 
          // Preferences repository from the module's Context; it is the most widely shared
          // singleton here.
          return (T) AppModule_ProvideUserPreferencesRepositoryFactory.provideUserPreferencesRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // kotlinx.coroutines.CoroutineScope 
          // Built once by CoroutinesModule and handed to each consumer listed at its field.
          return (T) CoroutinesModule_ProvideApplicationScopeFactory.provideApplicationScope();

          case 8: // com.welsaza.tv.data.sync.TraktHistoryImportWorker_AssistedFactory 
          // Each create() builds a new TraktHistoryImportWorker with the shared TraktRepository,
          // four DAOs, preferences and event logger.
          return (T) new TraktHistoryImportWorker_AssistedFactory() {
            @Override
            public TraktHistoryImportWorker create(Context appContext, WorkerParameters workerParams) {
              return new TraktHistoryImportWorker(appContext, workerParams, singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaFileDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.mediaUserStateDao(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.traktEventLoggerProvider.get());
            }
          };

          case 9: // com.welsaza.tv.source.trakt.TraktRepository 
          // Its first creation also builds TraktApi, the base client and TraktEventLogger if
          // absent.
          return (T) new TraktRepository(singletonCImpl.provideTraktApiProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.traktEventLoggerProvider.get());

          case 10: // com.welsaza.tv.network.TraktApi 
          // Built on the base client, which many other APIs share as well.
          return (T) AppModule_ProvideTraktApiFactory.provideTraktApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 11: // okhttp3.OkHttpClient 
          // Base client handed to the Trakt, TMDB, OAuth, IntroDb, OpenSubtitles and debrid APIs,
          // ApiService, the Dropbox repo and image fetcher, OpenSubtitlesRepo and the Drive
          // client.
          return (T) AppModule_ProvideOkHttpClientFactory.provideOkHttpClient();

          case 12: // com.welsaza.tv.source.trakt.TraktEventLogger 
          // Needs only the module's Context; the instance is shared by TraktRepository, both Trakt
          // workers, TraktScrobbler and TraktDebugLogViewModel.
          return (T) new TraktEventLogger(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 13: // com.welsaza.tv.data.sync.TraktScrobbleWorker_AssistedFactory 
          // Each create() gets TraktScrobbleEventDao afresh from the database and the shared Gson
          // and event logger.
          return (T) new TraktScrobbleWorker_AssistedFactory() {
            @Override
            public TraktScrobbleWorker create(Context appContext, WorkerParameters workerParams) {
              return new TraktScrobbleWorker(appContext, workerParams, singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.traktScrobbleEventDao(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.traktEventLoggerProvider.get());
            }
          };

          case 14: // com.google.gson.Gson 
          // One Gson shared by TraktScrobbleWorker and TraktScrobbler.
          return (T) AppModule_ProvideGsonFactory.provideGson();

          case 15: // com.welsaza.tv.AppLifecycleObserver 
          // Its only dependency is the preferences repository.
          return (T) new AppLifecycleObserver(singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 16: // com.welsaza.tv.source.smb.SmbImageFetcher.Factory 
          // Building this factory also builds MediaSourceRepository and SmbRepo, and SmbRepo in
          // turn builds CredentialsManager. Because WelsazaApp injection asks for this factory,
          // all of this happens at app injection.
          return (T) new SmbImageFetcher.Factory(singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.smbRepoProvider.get());

          case 17: // com.welsaza.tv.data.repository.MediaSourceRepository 
          // Takes two DAOs and preferences. It is in turn shared by SmbRepo, WebDavRepo, both
          // WebDAV helpers, SyncManager and several view models.
          return (T) new MediaSourceRepository(singletonCImpl.sourceInstanceDao(), singletonCImpl.syncedFolderV2Dao(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 18: // com.welsaza.tv.source.smb.SmbRepo 
          // The CredentialsManager here is the same instance that WebDavRepo and
          // WebDavAuthInterceptor receive.
          return (T) new SmbRepo(singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.credentialsManagerProvider.get());

          case 19: // com.welsaza.tv.source.smb.CredentialsManager 
          return (T) new CredentialsManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // com.welsaza.tv.source.dropbox.DropboxImageFetcher.Factory 
          // Builds DropboxRepo first, then reuses the base client that DropboxRepo was also given.
          return (T) new DropboxImageFetcher.Factory(singletonCImpl.dropboxRepoProvider.get(), singletonCImpl.provideOkHttpClientProvider.get());

          case 21: // com.welsaza.tv.source.dropbox.DropboxRepo 
          // Three DAOs from the shared database plus the auth manager and the base client.
          return (T) new DropboxRepo(singletonCImpl.dropboxAuthManagerProvider.get(), singletonCImpl.sourceInstanceDao(), singletonCImpl.syncedFolderV2Dao(), singletonCImpl.mediaFileDao(), singletonCImpl.provideOkHttpClientProvider.get());

          case 22: // com.welsaza.tv.source.dropbox.DropboxAuthManager 
          // Receives both the raw SharedPreferences and the preferences repository.
          return (T) new DropboxAuthManager(singletonCImpl.provideSharedPreferencesProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 23: // android.content.SharedPreferences 
          return (T) AppModule_ProvideSharedPreferencesFactory.provideSharedPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // com.welsaza.tv.source.webdav.WebDavAuthInterceptor 
          return (T) new WebDavAuthInterceptor(singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.credentialsManagerProvider.get());

          case 25: // com.welsaza.tv.source.googledrive.GoogleDriveAuthInterceptor 
          // Its first creation chains to GoogleDriveAuthManager, GoogleOAuthTokenApi and the base
          // client.
          return (T) new GoogleDriveAuthInterceptor(singletonCImpl.googleDriveAuthManagerProvider.get());

          case 26: // com.welsaza.tv.source.googledrive.GoogleDriveAuthManager 
          return (T) new GoogleDriveAuthManager(singletonCImpl.provideGoogleOAuthTokenApiProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 27: // com.welsaza.tv.network.GoogleOAuthTokenApi 
          return (T) AppModule_ProvideGoogleOAuthTokenApiFactory.provideGoogleOAuthTokenApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 28: // com.welsaza.tv.source.webdav.WebDavSslManager 
          // Holds the shared source repository and the application scope.
          return (T) new WebDavSslManager(singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 29: // com.welsaza.tv.util.ArtworkResolver 
          // Reads per-user settings through a DAO and the session repository, and receives the
          // application scope.
          return (T) new ArtworkResolver(singletonCImpl.userSettingsDao(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.provideApplicationScopeProvider.get());

          case 30: // com.welsaza.tv.network.TmdbApi 
          return (T) AppModule_ProvideTmdbApiFactory.provideTmdbApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 31: // java.lang.String 
          // No dependencies; the string is whatever AppModule returns.
          return (T) AppModule_ProvideTmdbApiKeyFactory.provideTmdbApiKey();

          case 32: // com.welsaza.tv.data.repository.TmdbRepository 
          // Given both the AppDatabase and five DAOs taken from it, plus the TMDB API, key and
          // preferences.
          return (T) AppModule_ProvideTmdbRepositoryFactory.provideTmdbRepository(singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaFileDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.personDao(), singletonCImpl.mediaItemCreditDao(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 33: // com.welsaza.tv.network.ApiService 
          return (T) AppModule_ProvideApiServiceFactory.provideApiService(singletonCImpl.provideOkHttpClientProvider.get());

          case 34: // com.welsaza.tv.source.alldebrid.AlldebridRepo 
          // The Realdebrid, Torbox and Premiumize repos below share this shape: their own API,
          // preferences and MediaFileDao.
          return (T) new AlldebridRepo(singletonCImpl.provideAlldebridApiProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaFileDao());

          case 35: // com.welsaza.tv.network.AlldebridApi 
          return (T) AppModule_ProvideAlldebridApiFactory.provideAlldebridApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 36: // com.welsaza.tv.data.sync.SyncManager 
          // 22 arguments. Asking for SyncManager builds each of them that does not exist yet,
          // including nine source repos, MetadataScanManager, MediaTrackRepository and both TMDB
          // repositories.
          return (T) new SyncManager(singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaFileDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.mediaTrackV2Dao(), singletonCImpl.syncedFolderV2Dao(), singletonCImpl.sourceInstanceDao(), singletonCImpl.smbRepoProvider.get(), singletonCImpl.localStorageRepoProvider.get(), singletonCImpl.realdebridRepoProvider.get(), singletonCImpl.torboxRepoProvider.get(), singletonCImpl.alldebridRepoProvider.get(), singletonCImpl.premiumizeRepoProvider.get(), singletonCImpl.webDavRepoProvider.get(), singletonCImpl.provideMetadataScanManagerProvider.get(), singletonCImpl.mediaTrackRepositoryProvider.get(), singletonCImpl.dropboxRepoProvider.get(), singletonCImpl.googleDriveRepoProvider.get(), singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.tmdbCollectionRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.homeChannelsManagerProvider.get());

          case 37: // com.welsaza.tv.source.local.LocalStorageRepo 
          return (T) new LocalStorageRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 38: // com.welsaza.tv.source.realdebrid.RealdebridRepo 
          return (T) new RealdebridRepo(singletonCImpl.provideRealdebridApiProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaFileDao());

          case 39: // com.welsaza.tv.network.RealdebridApi 
          return (T) AppModule_ProvideRealdebridApiFactory.provideRealdebridApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 40: // com.welsaza.tv.source.torbox.TorboxRepo 
          return (T) new TorboxRepo(singletonCImpl.provideTorboxApiProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaFileDao());

          case 41: // com.welsaza.tv.network.TorboxApi 
          return (T) AppModule_ProvideTorboxApiFactory.provideTorboxApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 42: // com.welsaza.tv.source.premiumize.PremiumizeRepo 
          return (T) new PremiumizeRepo(singletonCImpl.providePremiumizeApiProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.mediaFileDao());

          case 43: // com.welsaza.tv.network.PremiumizeApi 
          return (T) AppModule_ProvidePremiumizeApiFactory.providePremiumizeApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 44: // com.welsaza.tv.source.webdav.WebDavRepo 
          // Same constructor inputs as SmbRepo: the shared source repository and
          // CredentialsManager.
          return (T) new WebDavRepo(singletonCImpl.mediaSourceRepositoryProvider.get(), singletonCImpl.credentialsManagerProvider.get());

          case 45: // com.welsaza.tv.data.sync.MetadataScanManager 
          // Made through AppModule from TmdbRepository, two DAOs and preferences.
          return (T) AppModule_ProvideMetadataScanManagerFactory.provideMetadataScanManager(singletonCImpl.provideTmdbRepositoryProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 46: // com.welsaza.tv.data.repository.MediaTrackRepository 
          // Needs the streaming client, so its first creation also builds both interceptors and
          // WebDavSslManager if they are not yet present.
          return (T) new MediaTrackRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.mediaTrackV2Dao(), singletonCImpl.mediaFileDao(), singletonCImpl.provideApplicationScopeProvider.get(), singletonCImpl.smbRepoProvider.get(), singletonCImpl.provideStreamingOkHttpClientProvider.get());

          case 47: // okhttp3.OkHttpClient 
          // The three arguments are the same single instances that are injected into WelsazaApp.
          // The app and this client therefore share one WebDavAuthInterceptor, one
          // GoogleDriveAuthInterceptor and one WebDavSslManager, with whatever state they hold.
          return (T) AppModule_ProvideStreamingOkHttpClientFactory.provideStreamingOkHttpClient(singletonCImpl.webDavAuthInterceptorProvider.get(), singletonCImpl.googleDriveAuthInterceptorProvider.get(), singletonCImpl.webDavSslManagerProvider.get());

          case 48: // com.welsaza.tv.source.googledrive.GoogleDriveRepo 
          return (T) new GoogleDriveRepo(singletonCImpl.provideGoogleDriveApiProvider.get());

          case 49: // com.welsaza.tv.network.GoogleDriveApi 
          // Uses the Drive client from id 50 rather than the base client.
          return (T) AppModule_ProvideGoogleDriveApiFactory.provideGoogleDriveApi(singletonCImpl.provideGoogleDriveOkHttpClientProvider.get());

          case 50: // okhttp3.OkHttpClient 
          // Combines the base client with the same GoogleDriveAuthInterceptor instance that the
          // app and the streaming client hold.
          return (T) AppModule_ProvideGoogleDriveOkHttpClientFactory.provideGoogleDriveOkHttpClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.googleDriveAuthInterceptorProvider.get());

          case 51: // com.welsaza.tv.data.repository.TmdbCollectionRepository 
          // Like TmdbRepository it takes the AppDatabase together with DAOs taken from it.
          return (T) new TmdbCollectionRepository(singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.mediaCollectionV2Dao(), singletonCImpl.provideUserPreferencesRepositoryProvider.get());

          case 52: // com.welsaza.tv.data.repository.MovieRecommendationRepository 
          // Built only from two DAOs, with no network dependency.
          return (T) new MovieRecommendationRepository(singletonCImpl.mediaItemDao(), singletonCImpl.mediaItemCreditDao());

          case 53: // com.welsaza.tv.data.repository.PersonDetailsRepository 
          // TMDB API and key plus three DAOs, including the PersonDao it shares with
          // TmdbRepository.
          return (T) new PersonDetailsRepository(singletonCImpl.provideTmdbApiProvider.get(), singletonCImpl.provideTmdbApiKeyProvider.get(), singletonCImpl.mediaItemCreditDao(), singletonCImpl.mediaItemDao(), singletonCImpl.personDao());

          case 54: // com.welsaza.tv.data.repository.IntroDbRepository 
          return (T) new IntroDbRepository(singletonCImpl.provideIntroDbApiProvider.get());

          case 55: // com.welsaza.tv.network.IntroDbApi 
          // IntroDbApi is built on the base client.
          return (T) AppModule_ProvideIntroDbApiFactory.provideIntroDbApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 56: // com.welsaza.tv.source.opensubtitles.OpenSubtitlesRepo 
          // Takes both OpenSubtitlesApi and the base client, and the API itself is built on that
          // same client.
          return (T) new OpenSubtitlesRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideOpenSubtitlesApiProvider.get(), singletonCImpl.mediaItemDao(), singletonCImpl.mediaMetadataV2Dao(), singletonCImpl.provideOkHttpClientProvider.get());

          case 57: // com.welsaza.tv.network.OpenSubtitlesApi 
          return (T) AppModule_ProvideOpenSubtitlesApiFactory.provideOpenSubtitlesApi(singletonCImpl.provideOkHttpClientProvider.get());

          case 58: // com.welsaza.tv.source.trakt.TraktScrobbler 
          // Seven arguments; the WorkManager and Gson are the same instances that
          // SettingsViewModel and TraktScrobbleWorker receive.
          return (T) new TraktScrobbler(singletonCImpl.traktRepositoryProvider.get(), singletonCImpl.provideUserPreferencesRepositoryProvider.get(), singletonCImpl.userSessionRepositoryProvider.get(), singletonCImpl.traktScrobbleEventDao(), singletonCImpl.provideWorkManagerProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.traktEventLoggerProvider.get());

          case 59: // androidx.work.WorkManager 
          // WorkManager from the module's Context, received by TraktScrobbler and
          // SettingsViewModel.
          return (T) AppModule_ProvideWorkManagerFactory.provideWorkManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 60: // androidx.media3.datasource.cache.SimpleCache 
          // Received only by PlayerViewModel.
          return (T) AppModule_ProvideMediaCacheFactory.provideMediaCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // An unknown id throws AssertionError; initialize() assigns only ids 0 to 60.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}

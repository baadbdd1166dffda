/*
 * Declares the Dagger component tree for the app, with one @Singleton root, SingletonC, and
 * subcomponents for retained activity state, activities, view models, fragments, views, views
 * inside fragments, and services. A parent reaches a child through a small module whose
 * subcomponents attribute installs the child and whose @Binds exposes the child's Builder as the
 * Hilt builder interface that the runtime managers request through entry points the parent
 * implements. The tree runs SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC to
 * ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to ViewWithFragmentC.
 * A child sees every binding of its ancestors, but a parent never sees a child's bindings.
 */
package com.welsaza.tv;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.welsaza.tv.data.sync.HomeChannelsWorker_HiltModule;
import com.welsaza.tv.data.sync.TraktHistoryImportWorker_HiltModule;
import com.welsaza.tv.data.sync.TraktScrobbleWorker_HiltModule;
import com.welsaza.tv.di.AppModule;
import com.welsaza.tv.di.CoroutinesModule;
import com.welsaza.tv.di.DatabaseModule;
import com.welsaza.tv.ui.collection.CollectionViewModel_HiltModules;
import com.welsaza.tv.ui.dashboard.DashboardViewModel_HiltModules;
import com.welsaza.tv.ui.debug.TraktDebugLogViewModel_HiltModules;
import com.welsaza.tv.ui.details.BulkEpisodeReclassifyViewModel_HiltModules;
import com.welsaza.tv.ui.details.DetailsViewModel_HiltModules;
import com.welsaza.tv.ui.details.MetadataOverrideViewModel_HiltModules;
import com.welsaza.tv.ui.folders.SelectFoldersViewModel_HiltModules;
import com.welsaza.tv.ui.folders.SelectGoogleDriveFoldersViewModel_HiltModules;
import com.welsaza.tv.ui.folders.SelectPremiumizeFoldersViewModel_HiltModules;
import com.welsaza.tv.ui.movies.MoviesViewModel_HiltModules;
import com.welsaza.tv.ui.player.PlayerViewModel_HiltModules;
import com.welsaza.tv.ui.search.SearchViewModel_HiltModules;
import com.welsaza.tv.ui.seasons.SeasonsViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectAlldebridViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectDropboxViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectGoogleDriveViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectLocalNetworkViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectLocalStorageViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectPremiumizeViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectRealdebridViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectTorboxViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectTraktViewModel_HiltModules;
import com.welsaza.tv.ui.settings.ConnectWebDavViewModel_HiltModules;
import com.welsaza.tv.ui.settings.CreateEditUserViewModel_HiltModules;
import com.welsaza.tv.ui.settings.SettingsViewModel_HiltModules;
import com.welsaza.tv.ui.settings.bulk.BulkFixViewModel_HiltModules;
import com.welsaza.tv.ui.shows.ShowsViewModel_HiltModules;
import com.welsaza.tv.ui.users.UserSelectionViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class WelsazaApp_HiltComponents {
  /**
   * The private constructor keeps this class a pure namespace for the nested component types; it
   * is never instantiated.
   */
  private WelsazaApp_HiltComponents() {
  }

  /**
   * Installed in SingletonC, so services get a component that is a direct child of the root and
   * sees only application-wide bindings.
   */
  @dagger.Module(
      subcomponents = WelsazaApp_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(WelsazaApp_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC; the builder bound here is what the retained-activity manager obtains
   * through the ActivityRetainedComponentBuilderEntryPoint that SingletonC implements.
   */
  @dagger.Module(
      subcomponents = WelsazaApp_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(WelsazaApp_HiltComponents.ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = WelsazaApp_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(WelsazaApp_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, which makes ViewModel components siblings of ActivityC:
   * view models can use retained bindings but none from the activity, fragment or view components.
   */
  @dagger.Module(
      subcomponents = WelsazaApp_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(WelsazaApp_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC; ViewComponentManager obtains this builder through the
   * ViewComponentBuilderEntryPoint that ActivityC implements.
   */
  @dagger.Module(
      subcomponents = WelsazaApp_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(WelsazaApp_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, so fragment bindings can depend on anything the hosting activity's
   * component provides.
   */
  @dagger.Module(
      subcomponents = WelsazaApp_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(WelsazaApp_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, not ActivityC, so views created inside a fragment see that fragment's
   * bindings as well as the activity's.
   */
  @dagger.Module(
      subcomponents = WelsazaApp_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(WelsazaApp_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          WelsazaApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          WelsazaApp_HiltComponents.ServiceCBuilderModule.class,
          CoroutinesModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          HomeChannelsWorker_HiltModule.class,
          TraktHistoryImportWorker_HiltModule.class,
          TraktScrobbleWorker_HiltModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements WelsazaApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  @Subcomponent(
      modules = {
          BulkEpisodeReclassifyViewModel_HiltModules.KeyModule.class,
          BulkFixViewModel_HiltModules.KeyModule.class,
          WelsazaApp_HiltComponents.ActivityCBuilderModule.class,
          WelsazaApp_HiltComponents.ViewModelCBuilderModule.class,
          CollectionViewModel_HiltModules.KeyModule.class,
          ConnectAlldebridViewModel_HiltModules.KeyModule.class,
          ConnectDropboxViewModel_HiltModules.KeyModule.class,
          ConnectGoogleDriveViewModel_HiltModules.KeyModule.class,
          ConnectLocalNetworkViewModel_HiltModules.KeyModule.class,
          ConnectLocalStorageViewModel_HiltModules.KeyModule.class,
          ConnectPremiumizeViewModel_HiltModules.KeyModule.class,
          ConnectRealdebridViewModel_HiltModules.KeyModule.class,
          ConnectTorboxViewModel_HiltModules.KeyModule.class,
          ConnectTraktViewModel_HiltModules.KeyModule.class,
          ConnectWebDavViewModel_HiltModules.KeyModule.class,
          CreateEditUserViewModel_HiltModules.KeyModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          DetailsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          MainViewModel_HiltModules.KeyModule.class,
          MetadataOverrideViewModel_HiltModules.KeyModule.class,
          MoviesViewModel_HiltModules.KeyModule.class,
          PlayerViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SeasonsViewModel_HiltModules.KeyModule.class,
          SelectFoldersViewModel_HiltModules.KeyModule.class,
          SelectGoogleDriveFoldersViewModel_HiltModules.KeyModule.class,
          SelectPremiumizeFoldersViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ShowsViewModel_HiltModules.KeyModule.class,
          TraktDebugLogViewModel_HiltModules.KeyModule.class,
          UserSelectionViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extending the Hilt builder interface is what lets ActivityRetainedCBuilderModule bind this
    // Builder to ActivityRetainedComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Implementing MainActivity_GeneratedInjector makes this component the one that injects
   * MainActivity. The default ViewModel factory entry points let the activity create Hilt view
   * models. It carries no scope annotation, so Dagger rejects any scoped binding installed
   * directly here.
   */
  @Subcomponent(
      modules = {
          WelsazaApp_HiltComponents.FragmentCBuilderModule.class,
          WelsazaApp_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Lets ActivityCBuilderModule bind this Builder to ActivityComponentBuilder for
    // ActivityComponentManager to use.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Each BindsModule contributes a view model's provider to the map that HiltViewModelFactory
   * reads through ViewModelFactoriesEntryPoint. HiltWrapper_HiltViewModelFactory_ViewModelModule
   * adds the bindings that factory needs inside this component. A view model missing from this
   * list and present only as a KeyModule in ActivityRetainedC cannot be created by Hilt.
   */
  @Subcomponent(
      modules = {
          BulkEpisodeReclassifyViewModel_HiltModules.BindsModule.class,
          BulkFixViewModel_HiltModules.BindsModule.class,
          CollectionViewModel_HiltModules.BindsModule.class,
          ConnectAlldebridViewModel_HiltModules.BindsModule.class,
          ConnectDropboxViewModel_HiltModules.BindsModule.class,
          ConnectGoogleDriveViewModel_HiltModules.BindsModule.class,
          ConnectLocalNetworkViewModel_HiltModules.BindsModule.class,
          ConnectLocalStorageViewModel_HiltModules.BindsModule.class,
          ConnectPremiumizeViewModel_HiltModules.BindsModule.class,
          ConnectRealdebridViewModel_HiltModules.BindsModule.class,
          ConnectTorboxViewModel_HiltModules.BindsModule.class,
          ConnectTraktViewModel_HiltModules.BindsModule.class,
          ConnectWebDavViewModel_HiltModules.BindsModule.class,
          CreateEditUserViewModel_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          DetailsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MainViewModel_HiltModules.BindsModule.class,
          MetadataOverrideViewModel_HiltModules.BindsModule.class,
          MoviesViewModel_HiltModules.BindsModule.class,
          PlayerViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SeasonsViewModel_HiltModules.BindsModule.class,
          SelectFoldersViewModel_HiltModules.BindsModule.class,
          SelectGoogleDriveFoldersViewModel_HiltModules.BindsModule.class,
          SelectPremiumizeFoldersViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          ShowsViewModel_HiltModules.BindsModule.class,
          TraktDebugLogViewModel_HiltModules.BindsModule.class,
          UserSelectionViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // ViewModelCBuilderModule binds this Builder to ViewModelComponentBuilder.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * FragmentEntryPoint gives each fragment the default ViewModel factory. The only installed
   * module lets views inside the fragment build ViewWithFragmentC.
   */
  @Subcomponent(
      modules = WelsazaApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * FragmentCBuilderModule binds this Builder to FragmentComponentBuilder for
     * FragmentComponentManager.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * No modules are listed, so a view's component offers only what it inherits from ActivityC and
   * the components above it.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * ViewCBuilderModule binds this Builder to ViewComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * No modules of its own; everything it injects comes from FragmentC and the components above it.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * ViewWithFragmentCBuilderModule binds this Builder to ViewWithFragmentComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * A direct child of SingletonC with no modules, so services can inject application-wide bindings
   * only.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * ServiceCBuilderModule binds this Builder to ServiceComponentBuilder for
     * ServiceComponentManager.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}

/*
 * Registers ConnectLocalNetworkViewModel with Hilt's view-model multibindings. BindsModule adds
 * the view model to a map of ViewModel keyed by its class, and KeyModule adds a true flag under
 * the same key.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectLocalNetworkViewModel_HiltModules {
  /**
   * Serves only as a holder for the two nested modules and is never instantiated.
   */
  private ConnectLocalNetworkViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body: Dagger reads the signature to bind the concrete type as ViewModel
     * under the class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ConnectLocalNetworkViewModel.class)
    public abstract ViewModel binds(ConnectLocalNetworkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectLocalNetworkViewModel.class)
    public static boolean provide() {
      // The value is constant, so the entry records only that this class key is present.
      return true;
    }
  }
}

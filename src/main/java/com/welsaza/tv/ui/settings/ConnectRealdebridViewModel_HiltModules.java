/*
 * Places ConnectRealdebridViewModel into Hilt's ViewModel map through BindsModule, and records a
 * true flag under the same class key through KeyModule.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectRealdebridViewModel_HiltModules {
  /**
   * A holder for the nested modules that is never instantiated.
   */
  private ConnectRealdebridViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Has no body, because Dagger uses the signature to bind the concrete view model as a
     * ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ConnectRealdebridViewModel.class)
    public abstract ViewModel binds(ConnectRealdebridViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectRealdebridViewModel.class)
    public static boolean provide() {
      // A constant value; the map entry exists to mark the key.
      return true;
    }
  }
}

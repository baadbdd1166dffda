/*
 * Registers ConnectTorboxViewModel in Hilt's ViewModel multibinding map, and adds a true marker
 * under the same class key through KeyModule.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectTorboxViewModel_HiltModules {
  /**
   * Never instantiated; it only holds the modules.
   */
  private ConnectTorboxViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger supplies the implementation of this binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ConnectTorboxViewModel.class)
    public abstract ViewModel binds(ConnectTorboxViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectTorboxViewModel.class)
    public static boolean provide() {
      // A constant: the key's presence is what matters.
      return true;
    }
  }
}

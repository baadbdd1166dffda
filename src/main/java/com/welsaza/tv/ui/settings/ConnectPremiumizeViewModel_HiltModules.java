/*
 * Registers ConnectPremiumizeViewModel in Hilt's multibound ViewModel map via BindsModule, and
 * adds a true flag under the same class key via KeyModule.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectPremiumizeViewModel_HiltModules {
  /**
   * Only a container for the nested modules, so it cannot be instantiated.
   */
  private ConnectPremiumizeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger implements this binding; the method itself is never called with a body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ConnectPremiumizeViewModel.class)
    public abstract ViewModel binds(ConnectPremiumizeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectPremiumizeViewModel.class)
    public static boolean provide() {
      // Fixed at true, so only the key's presence in the map carries information.
      return true;
    }
  }
}

/*
 * Adds ConnectLocalStorageViewModel to Hilt's ViewModel map through BindsModule and sets a true
 * marker under the same class key through KeyModule.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectLocalStorageViewModel_HiltModules {
  /**
   * Never instantiated; it only groups the two nested modules.
   */
  private ConnectLocalStorageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConnectLocalStorageViewModel.class)
    public abstract ViewModel binds(ConnectLocalStorageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectLocalStorageViewModel.class)
    public static boolean provide() {
      // A constant: the presence of the entry, not its value, is what gets recorded.
      return true;
    }
  }
}

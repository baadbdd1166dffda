/*
 * Registers ConnectDropboxViewModel in Hilt's ViewModel multibinding maps under a lazily resolved
 * class key. BindsModule maps the key to the constructed view model, and KeyModule maps the same
 * key to true.
 */
package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectDropboxViewModel_HiltModules {
  private ConnectDropboxViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConnectDropboxViewModel.class)
    public abstract ViewModel binds(ConnectDropboxViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectDropboxViewModel.class)
    public static boolean provide() {
      // A constant marker; only the key's presence carries meaning, not this value.
      return true;
    }
  }
}

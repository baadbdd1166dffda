/*
 * Registers TraktDebugLogViewModel in Dagger multibinding maps under a lazy class key: BindsModule
 * maps it into the ViewModel map, while KeyModule puts a constant true into a Boolean map under
 * the same key.
 */
package com.welsaza.tv.ui.debug;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TraktDebugLogViewModel_HiltModules {
  /**
   * Private constructor keeps this holder class from being instantiated.
   */
  private TraktDebugLogViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(TraktDebugLogViewModel.class)
    public abstract ViewModel binds(TraktDebugLogViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(TraktDebugLogViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

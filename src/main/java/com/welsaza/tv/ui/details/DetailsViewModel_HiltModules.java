/*
 * Adds DetailsViewModel to two class-keyed maps under LazyClassKey: BindsModule binds the
 * ViewModel itself as a ViewModel entry, and KeyModule supplies a true flag under the same key.
 * Private constructors keep the outer class and both modules from being instantiated.
 */
package com.welsaza.tv.ui.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DetailsViewModel_HiltModules {
  private DetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DetailsViewModel.class)
    public abstract ViewModel binds(DetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DetailsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

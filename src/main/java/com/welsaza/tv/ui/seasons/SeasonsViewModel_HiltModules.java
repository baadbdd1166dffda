/*
 * Registers SeasonsViewModel in Hilt's ViewModel multibinding maps under a lazily resolved class
 * key. BindsModule maps the key to the constructed view model, and KeyModule maps the same key to
 * true.
 */
package com.welsaza.tv.ui.seasons;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SeasonsViewModel_HiltModules {
  private SeasonsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SeasonsViewModel.class)
    public abstract ViewModel binds(SeasonsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SeasonsViewModel.class)
    public static boolean provide() {
      // The value is a constant marker; only the key's presence carries meaning.
      return true;
    }
  }
}

/*
 * Enters SelectFoldersViewModel into Dagger multibinding maps keyed by its class. BindsModule maps
 * the class to the instance as a ViewModel, and KeyModule maps the same class to true, so both
 * maps carry a matching key.
 */
package com.welsaza.tv.ui.folders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SelectFoldersViewModel_HiltModules {
  /**
   * The outer class only groups the two modules and is never instantiated.
   */
  private SelectFoldersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SelectFoldersViewModel.class)
    public abstract ViewModel binds(SelectFoldersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SelectFoldersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

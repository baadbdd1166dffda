/*
 * Registers SelectGoogleDriveFoldersViewModel in two Dagger map multibindings under its class key.
 * BindsModule supplies the view model itself as a ViewModel value, and KeyModule supplies true
 * under the same key, so the two maps stay in step for this class.
 */
package com.welsaza.tv.ui.folders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SelectGoogleDriveFoldersViewModel_HiltModules {
  /**
   * The outer class only holds the two nested modules, and its private constructor keeps it from
   * being instantiated.
   */
  private SelectGoogleDriveFoldersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SelectGoogleDriveFoldersViewModel.class)
    public abstract ViewModel binds(SelectGoogleDriveFoldersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SelectGoogleDriveFoldersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Adds SelectPremiumizeFoldersViewModel to two Dagger map multibindings under its class key.
 * BindsModule maps the class to the view model instance as a ViewModel, and KeyModule maps the
 * same class to true, so both maps hold a matching entry.
 */
package com.welsaza.tv.ui.folders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SelectPremiumizeFoldersViewModel_HiltModules {
  /**
   * The private constructor leaves the outer class as a holder for the two modules only.
   */
  private SelectPremiumizeFoldersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SelectPremiumizeFoldersViewModel.class)
    public abstract ViewModel binds(SelectPremiumizeFoldersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SelectPremiumizeFoldersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

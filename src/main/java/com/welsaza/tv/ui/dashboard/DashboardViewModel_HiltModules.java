/*
 * Registers DashboardViewModel with Dagger through two modules, each adding an entry keyed by the
 * DashboardViewModel class. One maps the class to the view model as a ViewModel, and the other
 * maps the same class to true.
 */
package com.welsaza.tv.ui.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DashboardViewModel_HiltModules {
  private DashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds DashboardViewModel to the ViewModel map under its class key, so the map entry is built
     * through Dagger's binding for the view model.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DashboardViewModel.class)
    public abstract ViewModel binds(DashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a constant true under the same class key, in a separate map of boolean values.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DashboardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers MoviesViewModel with Dagger through two modules keyed by the same class. One binds it
 * as a ViewModel into a class-keyed map, and the other puts true into a matching Boolean map.
 */
package com.welsaza.tv.ui.movies;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MoviesViewModel_HiltModules {
  /**
   * Private constructor keeps this holder class from being instantiated.
   */
  private MoviesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MoviesViewModel.class)
    public abstract ViewModel binds(MoviesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MoviesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

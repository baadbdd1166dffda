/*
 * Registers CollectionViewModel with Dagger through two modules, each adding an entry keyed by the
 * CollectionViewModel class. One maps the class to the view model as a ViewModel, and the other
 * maps the same class to true.
 */
package com.welsaza.tv.ui.collection;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CollectionViewModel_HiltModules {
  private CollectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the CollectionViewModel binding to a map of ViewModel values, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CollectionViewModel.class)
    public abstract ViewModel binds(CollectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds a constant true value under the same class key, in a map separate from the ViewModel
     * map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CollectionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

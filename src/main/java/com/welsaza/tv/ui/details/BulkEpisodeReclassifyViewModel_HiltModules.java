/*
 * Contributes two map entries under the same LazyClassKey for BulkEpisodeReclassifyViewModel:
 * BindsModule maps the class to the ViewModel itself as a ViewModel, and KeyModule maps it to a
 * true flag. A lookup by that key can therefore find both the binding and a presence marker, while
 * the private constructors block instantiation.
 */
package com.welsaza.tv.ui.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BulkEpisodeReclassifyViewModel_HiltModules {
  private BulkEpisodeReclassifyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BulkEpisodeReclassifyViewModel.class)
    public abstract ViewModel binds(BulkEpisodeReclassifyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BulkEpisodeReclassifyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Registers BulkFixViewModel for injection. BindsModule places the view model in a ViewModel map
 * under its class key, and KeyModule places true under that same key, so the two maps carry
 * matching entries for this class.
 */
package com.welsaza.tv.ui.settings.bulk;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BulkFixViewModel_HiltModules {
  private BulkFixViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BulkFixViewModel.class)
    public abstract ViewModel binds(BulkFixViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BulkFixViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

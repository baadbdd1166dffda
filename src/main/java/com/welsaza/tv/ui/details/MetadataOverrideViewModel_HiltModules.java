/*
 * Registers MetadataOverrideViewModel in two maps keyed by its class through LazyClassKey:
 * BindsModule contributes the ViewModel binding as a ViewModel, and KeyModule contributes a true
 * flag for the same key. A lookup by that key can see both entries, and private constructors
 * prevent instantiation.
 */
package com.welsaza.tv.ui.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MetadataOverrideViewModel_HiltModules {
  private MetadataOverrideViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MetadataOverrideViewModel.class)
    public abstract ViewModel binds(MetadataOverrideViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MetadataOverrideViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}

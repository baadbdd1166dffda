package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Dagger bindings for the {@link CreateEditUserViewModel} view model:
 *
 *     BindsModule: a Dagger module used to bind the ViewModel.
 *     KeyModule : a Dagger module used to provide the key in the multi-binding map for the ViewModel.
 */
public final class CreateEditUserViewModel_HiltModules {
  /**
   * Holder for the two nested modules only; the private constructor keeps it from being
   * instantiated.
   */
  private CreateEditUserViewModel_HiltModules() {
  }

  /**
   * Binds the injectable CreateEditUserViewModel into the ViewModel map under its class key.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CreateEditUserViewModel.class)
    public abstract ViewModel binds(CreateEditUserViewModel viewModel);
  }

  /**
   * Companion to BindsModule, and keyed by the same class.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean value carries no meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CreateEditUserViewModel.class)
    public static boolean provide() {
      // Marks CreateEditUserViewModel as a key in the view model map.
      return true;
    }
  }
}

package com.welsaza.tv.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Dagger bindings for the {@link ConnectTraktViewModel} view model:
 *
 *     BindsModule: a Dagger module used to bind the ViewModel.
 *     KeyModule : a Dagger module used to provide the key in the multi-binding map for the ViewModel.
 */
public final class ConnectTraktViewModel_HiltModules {
  /**
   * Holder for the two nested modules only; the private constructor keeps it from being
   * instantiated.
   */
  private ConnectTraktViewModel_HiltModules() {
  }

  /**
   * Binds the injectable ConnectTraktViewModel into the ViewModel map under its class key.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ConnectTraktViewModel.class)
    public abstract ViewModel binds(ConnectTraktViewModel viewModel);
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
    @LazyClassKey(ConnectTraktViewModel.class)
    public static boolean provide() {
      // Marks ConnectTraktViewModel as a key in the view model map.
      return true;
    }
  }
}

/*
 * Provides KeyModule's flag for ConnectRealdebridViewModel as a Factory<Boolean> through one
 * lazily built shared instance.
 */
package com.welsaza.tv.ui.settings;

import dagger.internal.Factory;

public final class ConnectRealdebridViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Returns provide() boxed to Boolean.
    return provide();
  }

  public static ConnectRealdebridViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Hands out the single shared instance, which is possible because the factory has no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectRealdebridViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created on first use of the holder, and only once.
     */
    private static final ConnectRealdebridViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectRealdebridViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

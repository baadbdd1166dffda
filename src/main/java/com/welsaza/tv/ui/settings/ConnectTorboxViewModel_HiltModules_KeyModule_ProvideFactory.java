/*
 * Wraps KeyModule's true flag for ConnectTorboxViewModel as a single shared Factory<Boolean>.
 */
package com.welsaza.tv.ui.settings;

import dagger.internal.Factory;

public final class ConnectTorboxViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive flag.
    return provide();
  }

  public static ConnectTorboxViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the one shared instance, since the factory holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectTorboxViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Initialized once, on first access through create().
     */
    private static final ConnectTorboxViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectTorboxViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Wraps KeyModule's true flag for ConnectPremiumizeViewModel as a Dagger Factory<Boolean> and
 * keeps one shared instance.
 */
package com.welsaza.tv.ui.settings;

import dagger.internal.Factory;

public final class ConnectPremiumizeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant from provide().
    return provide();
  }

  public static ConnectPremiumizeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The stateless factory is shared, so every create() call returns the same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectPremiumizeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built once, when the holder class is first initialized through create().
     */
    private static final ConnectPremiumizeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectPremiumizeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the KeyModule flag for ConnectLocalNetworkViewModel as a Dagger factory, and delegates
 * to KeyModule.provide() so the value is defined in one place.
 */
package com.welsaza.tv.ui.settings;

import dagger.internal.Factory;

public final class ConnectLocalNetworkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result to satisfy Factory<Boolean>.
    return provide();
  }

  public static ConnectLocalNetworkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory has no state, so every caller receives the same shared instance.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectLocalNetworkViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built the first time create() touches this holder, and JVM class initialization
   * runs that construction only once.
   */
  private static final class InstanceHolder {
    private static final ConnectLocalNetworkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectLocalNetworkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

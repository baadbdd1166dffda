/*
 * Supplies the boxed true marker that Dagger places in the view model key map for
 * ConnectWebDavViewModel, through one shared factory object.
 */
package com.welsaza.tv.ui.settings;

import dagger.internal.Factory;

public final class ConnectWebDavViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConnectWebDavViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectWebDavViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on first access, so every create() returns the same
   * instance.
   */
  private static final class InstanceHolder {
    private static final ConnectWebDavViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectWebDavViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes KeyModule's constant flag for ConnectLocalStorageViewModel as a Factory<Boolean>. The
 * single shared factory instance is reached through create().
 */
package com.welsaza.tv.ui.settings;

import dagger.internal.Factory;

public final class ConnectLocalStorageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Wraps the primitive from provide() as a Boolean.
    return provide();
  }

  public static ConnectLocalStorageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns a shared singleton, since the factory keeps no fields.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectLocalStorageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Initialized lazily and exactly once through the JVM's holder-class initialization.
     */
    private static final ConnectLocalStorageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectLocalStorageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

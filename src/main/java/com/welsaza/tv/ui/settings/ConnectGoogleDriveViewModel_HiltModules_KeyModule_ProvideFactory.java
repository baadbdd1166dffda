/*
 * Exposes the KeyModule's constant true as a Factory<Boolean>. create() returns one shared
 * instance, and get() boxes the result of the static provide(), which delegates to KeyModule.
 */
package com.welsaza.tv.ui.settings;

import dagger.internal.Factory;

public final class ConnectGoogleDriveViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConnectGoogleDriveViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectGoogleDriveViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes this single instance on the first access to InstanceHolder, so every
     * create() call returns the same object.
     */
    private static final ConnectGoogleDriveViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectGoogleDriveViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

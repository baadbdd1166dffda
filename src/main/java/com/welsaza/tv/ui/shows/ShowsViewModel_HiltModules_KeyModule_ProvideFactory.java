/*
 * Exposes the true flag from ShowsViewModel_HiltModules.KeyModule as a Factory of Boolean.
 */
package com.welsaza.tv.ui.shows;

import dagger.internal.Factory;

public final class ShowsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every caller gets the same instance, which the holder class creates lazily on first access.
   */
  public static ShowsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module instead of repeating the constant, so the two values cannot drift
   * apart.
   */
  public static boolean provide() {
    return ShowsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ShowsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShowsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes the true flag from UserSelectionViewModel_HiltModules.KeyModule as a Factory of Boolean.
 */
package com.welsaza.tv.ui.users;

import dagger.internal.Factory;

public final class UserSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns a single shared instance, built once and only when the holder class is first touched.
   */
  public static UserSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Forwards to the module's method, so any change there applies here as well.
   */
  public static boolean provide() {
    return UserSelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final UserSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UserSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Hands Dagger the Boolean from SelectFoldersViewModel_HiltModules.KeyModule.provide, which is
 * true. get boxes that value, and create always returns one shared factory.
 */
package com.welsaza.tv.ui.folders;

import dagger.internal.Factory;

public final class SelectFoldersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SelectFoldersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SelectFoldersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays building INSTANCE until the first create call, and class initialization runs
   * that only once.
   */
  private static final class InstanceHolder {
    private static final SelectFoldersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectFoldersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

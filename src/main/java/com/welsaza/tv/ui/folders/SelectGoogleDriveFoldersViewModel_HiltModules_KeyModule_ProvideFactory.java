/*
 * Hands Dagger the Boolean from SelectGoogleDriveFoldersViewModel_HiltModules.KeyModule.provide,
 * which is always true. get boxes the static result. create returns the same instance every time
 * because the factory keeps no state.
 */
package com.welsaza.tv.ui.folders;

import dagger.internal.Factory;

public final class SelectGoogleDriveFoldersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SelectGoogleDriveFoldersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SelectGoogleDriveFoldersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when InstanceHolder is first used, at the first create call, and class
   * initialization runs that only once.
   */
  private static final class InstanceHolder {
    private static final SelectGoogleDriveFoldersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectGoogleDriveFoldersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

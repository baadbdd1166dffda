/*
 * Hands Dagger the Boolean from SelectPremiumizeFoldersViewModel_HiltModules.KeyModule.provide,
 * which is always true. get boxes that value, and create always returns one shared factory.
 */
package com.welsaza.tv.ui.folders;

import dagger.internal.Factory;

public final class SelectPremiumizeFoldersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SelectPremiumizeFoldersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SelectPremiumizeFoldersViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built at the first create call, when InstanceHolder is first used, and class
   * initialization runs that only once.
   */
  private static final class InstanceHolder {
    private static final SelectPremiumizeFoldersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectPremiumizeFoldersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

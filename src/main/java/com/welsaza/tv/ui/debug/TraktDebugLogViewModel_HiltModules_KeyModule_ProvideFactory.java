/*
 * Supplies KeyModule's constant true as a Dagger Factory<Boolean>, with get() and the static
 * provide() both delegating to KeyModule.provide().
 */
package com.welsaza.tv.ui.debug;

import dagger.internal.Factory;

public final class TraktDebugLogViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TraktDebugLogViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TraktDebugLogViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single shared instance is created on the first create() call, and class
   * initialization makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final TraktDebugLogViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TraktDebugLogViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

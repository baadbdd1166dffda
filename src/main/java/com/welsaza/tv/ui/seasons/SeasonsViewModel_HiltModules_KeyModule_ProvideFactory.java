/*
 * Exposes the KeyModule's constant true as a Factory<Boolean>. create() returns one shared
 * instance, and get() boxes the result of the static provide(), which delegates to KeyModule.
 */
package com.welsaza.tv.ui.seasons;

import dagger.internal.Factory;

public final class SeasonsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SeasonsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeasonsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * JVM class-initialization rules build this single instance on the first access to
     * InstanceHolder, which happens on the first create() call.
     */
    private static final SeasonsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeasonsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes the true flag from BulkFixViewModel_HiltModules.KeyModule as a Factory of Boolean.
 */
package com.welsaza.tv.ui.settings.bulk;

import dagger.internal.Factory;

public final class BulkFixViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance. The nested holder class is initialized on first access, so the
   * instance is created lazily and at most once under JVM class-initialization rules.
   */
  public static BulkFixViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates rather than returning a constant, so changing the module's value also changes this
   * factory.
   */
  public static boolean provide() {
    return BulkFixViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BulkFixViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BulkFixViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

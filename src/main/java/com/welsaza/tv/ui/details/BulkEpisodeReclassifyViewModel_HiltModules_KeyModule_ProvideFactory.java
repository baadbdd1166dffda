/*
 * Wraps KeyModule.provide as a Boolean factory, so get and provide both return its true flag.
 * create hands out one shared, stateless instance that InstanceHolder builds under JVM
 * class-initialization rules the first time create is called.
 */
package com.welsaza.tv.ui.details;

import dagger.internal.Factory;

public final class BulkEpisodeReclassifyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BulkEpisodeReclassifyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BulkEpisodeReclassifyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BulkEpisodeReclassifyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BulkEpisodeReclassifyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

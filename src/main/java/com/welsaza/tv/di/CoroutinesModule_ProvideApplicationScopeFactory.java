/*
 * Hands the application-wide CoroutineScope from CoroutinesModule to Dagger. The factory has no
 * inputs, so create() returns one shared factory object held in a nested class.
 */
package com.welsaza.tv.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class CoroutinesModule_ProvideApplicationScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideApplicationScope();
  }

  public static CoroutinesModule_ProvideApplicationScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideApplicationScope() {
    return Preconditions.checkNotNullFromProvides(CoroutinesModule.INSTANCE.provideApplicationScope());
  }

  /**
   * The holder class is initialised only when create() first reads INSTANCE, so the JVM builds the
   * factory lazily and exactly once.
   */
  private static final class InstanceHolder {
    private static final CoroutinesModule_ProvideApplicationScopeFactory INSTANCE = new CoroutinesModule_ProvideApplicationScopeFactory();
  }
}

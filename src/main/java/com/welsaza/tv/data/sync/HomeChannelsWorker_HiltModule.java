/*
 * Registers the HomeChannelsWorker assisted factory in a string-keyed map of worker factories, so
 * a worker can be built by looking up its class name.
 */
package com.welsaza.tv.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface HomeChannelsWorker_HiltModule {
  /**
   * The key must exactly match the worker's fully qualified class name, or a lookup by that name
   * finds no factory.
   */
  @Binds
  @IntoMap
  @StringKey("com.welsaza.tv.data.sync.HomeChannelsWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(HomeChannelsWorker_AssistedFactory factory);
}

/*
 * Adds the HomeChannelsWorker assisted factory to the map of worker factories. Its string key must
 * stay equal to the worker's fully qualified class name so that lookup by class name finds it.
 */
package com.welsaza.tv.data;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface HomeChannelsWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.welsaza.tv.data.HomeChannelsWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      HomeChannelsWorker_AssistedFactory factory);
}

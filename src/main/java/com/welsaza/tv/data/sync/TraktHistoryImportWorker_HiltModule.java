/*
 * Adds the history-import worker's assisted factory to a string-keyed map of worker factories,
 * using the worker's fully qualified class name as its key.
 */
package com.welsaza.tv.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface TraktHistoryImportWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.welsaza.tv.data.sync.TraktHistoryImportWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      TraktHistoryImportWorker_AssistedFactory factory);
}

/*
 * Declares the assisted factory that builds TraktHistoryImportWorker from a runtime Context and
 * WorkerParameters.
 */
package com.welsaza.tv.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface TraktHistoryImportWorker_AssistedFactory extends WorkerAssistedFactory<TraktHistoryImportWorker> {
}

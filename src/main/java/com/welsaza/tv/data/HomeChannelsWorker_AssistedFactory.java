/*
 * Declares the assisted factory that builds HomeChannelsWorker from the worker's runtime
 * arguments.
 */
package com.welsaza.tv.data;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface HomeChannelsWorker_AssistedFactory extends WorkerAssistedFactory<HomeChannelsWorker> {
}

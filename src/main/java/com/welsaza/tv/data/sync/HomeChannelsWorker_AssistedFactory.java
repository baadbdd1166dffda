/*
 * Declares the assisted factory that builds HomeChannelsWorker from a runtime Context and
 * WorkerParameters.
 */
package com.welsaza.tv.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface HomeChannelsWorker_AssistedFactory extends WorkerAssistedFactory<HomeChannelsWorker> {
}

/*
 * Declares the injectable factory type that creates TraktScrobbleWorker from a context and
 * WorkerParameters.
 */
package com.welsaza.tv.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface TraktScrobbleWorker_AssistedFactory extends WorkerAssistedFactory<TraktScrobbleWorker> {
}

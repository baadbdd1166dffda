/*
 * Adds the scrobble worker's assisted factory to a string-keyed map of worker factories, using the
 * worker's fully qualified class name as its key.
 */
package com.welsaza.tv.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface TraktScrobbleWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.welsaza.tv.data.sync.TraktScrobbleWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      TraktScrobbleWorker_AssistedFactory factory);
}

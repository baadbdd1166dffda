/*
 * Implements the scrobble worker's assisted factory by forwarding each create call to a
 * TraktScrobbleWorker_Factory, which adds the injected dependencies.
 */
package com.welsaza.tv.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class TraktScrobbleWorker_AssistedFactory_Impl implements TraktScrobbleWorker_AssistedFactory {
  private final TraktScrobbleWorker_Factory delegateFactory;

  /**
   * Package-private, so code outside this package gets instances only through the static methods
   * below.
   */
  TraktScrobbleWorker_AssistedFactory_Impl(TraktScrobbleWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public TraktScrobbleWorker create(Context context, WorkerParameters workerParams) {
    return delegateFactory.get(context, workerParams);
  }

  /**
   * Both static methods wrap one new implementation in an InstanceFactory, so every get on the
   * returned provider yields that same object. They differ only in the declared provider type.
   */
  public static Provider<TraktScrobbleWorker_AssistedFactory> create(
      TraktScrobbleWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TraktScrobbleWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<TraktScrobbleWorker_AssistedFactory> createFactoryProvider(
      TraktScrobbleWorker_Factory delegateFactory) {
    return InstanceFactory.create(new TraktScrobbleWorker_AssistedFactory_Impl(delegateFactory));
  }
}

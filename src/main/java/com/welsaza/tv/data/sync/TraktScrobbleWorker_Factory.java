/*
 * Builds TraktScrobbleWorker instances. get takes the context and worker parameters from its
 * caller, draws the repository, the scrobble-event DAO, Gson and the event logger from stored
 * providers, and passes all six to newInstance, which invokes the worker constructor. Providers
 * are read on every get call rather than at construction, so each worker receives whatever its
 * providers return at that moment.
 */
package com.welsaza.tv.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao;
import com.welsaza.tv.source.trakt.TraktEventLogger;
import com.welsaza.tv.source.trakt.TraktRepository;
import com.google.gson.Gson;

import javax.inject.Provider;

public final class TraktScrobbleWorker_Factory {
  private final Provider<TraktRepository> traktRepositoryProvider;

  private final Provider<TraktScrobbleEventDao> scrobbleEventDaoProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<TraktEventLogger> traktLogProvider;

  public TraktScrobbleWorker_Factory(Provider<TraktRepository> traktRepositoryProvider,
      Provider<TraktScrobbleEventDao> scrobbleEventDaoProvider, Provider<Gson> gsonProvider,
      Provider<TraktEventLogger> traktLogProvider) {
    this.traktRepositoryProvider = traktRepositoryProvider;
    this.scrobbleEventDaoProvider = scrobbleEventDaoProvider;
    this.gsonProvider = gsonProvider;
    this.traktLogProvider = traktLogProvider;
  }

  /**
   * Reached through TraktScrobbleWorker_AssistedFactory_Impl.create, which calls this method once
   * for each worker it builds. Each call asks every provider again.
   */
  public TraktScrobbleWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, traktRepositoryProvider.get(), scrobbleEventDaoProvider.get(), gsonProvider.get(), traktLogProvider.get());
  }

  public static TraktScrobbleWorker_Factory create(Provider<TraktRepository> traktRepositoryProvider,
      Provider<TraktScrobbleEventDao> scrobbleEventDaoProvider, Provider<Gson> gsonProvider,
      Provider<TraktEventLogger> traktLogProvider) {
    return new TraktScrobbleWorker_Factory(traktRepositoryProvider, scrobbleEventDaoProvider, gsonProvider, traktLogProvider);
  }

  /**
   * Static, so a worker can be built from plain instances without any provider. The order of the
   * six arguments must match the worker constructor.
   */
  public static TraktScrobbleWorker newInstance(Context appContext,
      WorkerParameters workerParams, TraktRepository traktRepository,
      TraktScrobbleEventDao scrobbleEventDao, Gson gson, TraktEventLogger traktLog) {
    return new TraktScrobbleWorker(appContext, workerParams, traktRepository, scrobbleEventDao, gson, traktLog);
  }
}

/*
 * Turns playback events into scrobble requests and sends them through the repository, saving
 * transient failures for a background worker. The four public entry points all call maybeScrobble.
 * It checks the connection flag, skips trailers, checks the current user and the all-users
 * preference, clamps progress, then builds a movie or episode payload. A null payload means
 * required ids are missing, so the event is logged and dropped. The call result only selects a log
 * line, except Transient, which stores the payload JSON and schedules the shared unique work.
 */
package com.welsaza.tv.source.trakt

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.TraktScrobbleEvent
import com.welsaza.tv.data.db.models.LogicalMediaItem
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.data.repository.UserSessionRepository
import com.welsaza.tv.data.sync.TraktScrobbleWorker
import com.welsaza.tv.network.TraktIds
import com.welsaza.tv.network.TraktScrobbleEpisode
import com.welsaza.tv.network.TraktScrobbleMovie
import com.welsaza.tv.network.TraktScrobbleRequest
import com.welsaza.tv.network.TraktScrobbleShow
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

private const val TAG = "TraktScrobbler"
/**
 * With the KEEP policy used in enqueueForRetry, a new request is ignored while unfinished work
 * under this name exists, though the event row has already been inserted.
 */
private const val UNIQUE_WORK_NAME = "trakt-scrobble-queue"

/**
 * Forwards playback start/pause/stop events with the current percent-complete
 * to Trakt's scrobble endpoints through TraktRepository, after applying policy
 * checks.
 *
 * Transient failures are stored and retried via WorkManager. Unauthorized
 * results are only logged and do not enqueue a retry.
 */
@Singleton
class TraktScrobbler @Inject constructor(
    private val traktRepository: TraktRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val userSessionRepository: UserSessionRepository,
    private val scrobbleEventDao: TraktScrobbleEventDao,
    private val workManager: WorkManager,
    private val gson: Gson,
    private val traktLog: TraktEventLogger,
) {

    /**
     * A fixed-action shortcut. onPause and onStop below differ only in the action they pass, and
     * all of them take the same path as updatePlaybackState.
     */
    suspend fun onStart(item: LogicalMediaItem, progressPct: Float) {
        maybeScrobble(item, progressPct, TraktScrobbleAction.START)
    }

    suspend fun onPause(item: LogicalMediaItem, progressPct: Float) {
        maybeScrobble(item, progressPct, TraktScrobbleAction.PAUSE)
    }

    suspend fun onStop(item: LogicalMediaItem, progressPct: Float) {
        maybeScrobble(item, progressPct, TraktScrobbleAction.STOP)
    }

    /** The player's entry point: sends [action] for [item] at [progressPercent]. */
    suspend fun updatePlaybackState(action: TraktScrobbleAction, item: LogicalMediaItem, progressPercent: Float) {
        maybeScrobble(item, progressPercent, action)
    }

    private suspend fun maybeScrobble(
        item: LogicalMediaItem,
        progressPct: Float,
        action: TraktScrobbleAction,
    ) {
        // Waits for the flag's first value. When disconnected, nothing is built, logged or queued.
        if (!userPreferencesRepository.isTraktConnected.first()) return
        if (item.item.type == MediaItemType.TRAILER) return

        // Gate by per-user policy: admins always scrobble, other users only when opted in.
        val user = userSessionRepository.currentUser.value
        // This is read before the null-user check, so the flow is collected even when the method
        // then returns for a missing user.
        val optinAllUsers = userPreferencesRepository.getTraktScrobbleAllUsers.first()
        if (user == null) return
        // A non-admin with the opt-in off returns here without any log line.
        if (!user.isAdmin && !optinAllUsers) return

        // For example, 104.2 becomes 100 and -3 becomes 0. The clamped value goes into both the
        // payload and the log label.
        val pct = progressPct.coerceIn(0f, 100f)
        // The run block logs and then returns from maybeScrobble, so a null request never reaches
        // the repository.
        val request = buildRequest(item, pct) ?: run {
            traktLog.info(TAG, "Scrobble $action SKIPPED for mediaItem=${item.item.id}: missing ids")
            return
        }

        val where = "${item.item.type}/${item.item.id}@${"%.1f".format(pct)}%"
        traktLog.info(TAG, "Scrobble $action → $where")
        // The when covers every result kind, but only Transient leads to a retry. NotConnected,
        // Unauthorized and ClientError events end here.
        when (val result = traktRepository.scrobble(action, request)) {
            is TraktCallResult.Success ->
                traktLog.info(TAG, "Scrobble $action SUCCESS $where")
            TraktCallResult.NotConnected ->
                traktLog.warn(TAG, "Scrobble $action NotConnected $where")
            TraktCallResult.Unauthorized ->
                traktLog.warn(TAG, "Scrobble $action Unauthorized $where (session preserved per policy)")
            TraktCallResult.Transient -> {
                traktLog.warn(TAG, "Scrobble $action Transient $where — enqueued for retry")
                enqueueForRetry(action, request)
            }
            is TraktCallResult.ClientError ->
                traktLog.warn(TAG, "Scrobble $action DROPPED $where (HTTP ${result.code})")
        }
    }

    /**
     * Returns null for any type other than MOVIE or EPISODE. A movie needs a tmdbId, while its
     * imdbId, title and year may be null.
     */
    private fun buildRequest(item: LogicalMediaItem, progressPct: Float): TraktScrobbleRequest? {
        return when (item.item.type) {
            MediaItemType.MOVIE -> {
                val tmdbId = item.metadata?.tmdbId ?: return null
                TraktScrobbleRequest(
                    movie = TraktScrobbleMovie(
                        title = item.metadata?.title,
                        year = item.metadata?.releaseYear,
                        ids = TraktIds(imdb = item.metadata?.imdbId, tmdb = tmdbId),
                    ),
                    progress = progressPct,
                    appVersion = "1.6.3",
                )
            }
            MediaItemType.EPISODE -> {
                val parentMetadata = item.parentMetadata ?: return null
                // Prefers tmdb, carrying imdb along, and falls back to imdb alone. With neither id
                // the episode is skipped.
                val showIds = if (parentMetadata.tmdbId != null) {
                    TraktIds(imdb = parentMetadata.imdbId, tmdb = parentMetadata.tmdbId)
                } else if (parentMetadata.imdbId != null) {
                    TraktIds(imdb = parentMetadata.imdbId)
                } else {
                    return null
                }
                // The episode carries no ids of its own, so it is identified only by season and
                // number under the show. Both are required.
                val season = item.item.seasonNumber ?: return null
                val episode = item.item.episodeNumber ?: return null
                TraktScrobbleRequest(
                    show = TraktScrobbleShow(
                        title = parentMetadata.title,
                        year = parentMetadata.releaseYear,
                        ids = showIds,
                    ),
                    episode = TraktScrobbleEpisode(season = season, number = episode, ids = null),
                    progress = progressPct,
                    appVersion = "1.6.3",
                )
            }
            else -> null
        }
    }

    /**
     * The row is inserted before the work is scheduled, so it already exists when the worker can
     * start. The action is stored in lowercase, for example pause.
     */
    private suspend fun enqueueForRetry(action: TraktScrobbleAction, request: TraktScrobbleRequest) {
        scrobbleEventDao.insert(
            TraktScrobbleEvent(
                action = action.name.lowercase(),
                payloadJson = gson.toJson(request),
            ),
        )
        // The worker is held until a network connection is available.
        val work = OneTimeWorkRequestBuilder<TraktScrobbleWorker>()
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .build()
        workManager.enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.KEEP, work)
    }
}

package com.welsaza.tv.data.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.welsaza.tv.data.db.dao.TraktScrobbleEventDao
import com.welsaza.tv.data.db.entities.TraktScrobbleEvent
import com.welsaza.tv.network.TraktScrobbleRequest
import com.welsaza.tv.source.trakt.TraktCallResult
import com.welsaza.tv.source.trakt.TraktEventLogger
import com.welsaza.tv.source.trakt.TraktRepository
import com.welsaza.tv.source.trakt.TraktScrobbleAction
import com.google.gson.Gson
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "TraktScrobbleWorker"
private const val MAX_ATTEMPTS = 10

/**
 * Drains the queued Trakt scrobble events.
 *
 * Per event: deserialize the payload, call [TraktRepository.scrobble]. The
 * outcome decides what happens to the queued row:
 *
 *  - [TraktCallResult.Success] → row deleted; continue with the rest.
 *  - [TraktCallResult.Unauthorized] / [TraktCallResult.NotConnected] →
 *    this event AND every remaining event are discarded (the session is gone;
 *    nothing will deliver until the user re-links).
 *  - [TraktCallResult.ClientError] → this event is dropped, but the rest of
 *    the queue continues. Content problems shouldn't stall the drain.
 *  - [TraktCallResult.Transient] → bump `attemptCount`, keep the row, mark the
 *    batch for retry (`retry()` once at the end). After [MAX_ATTEMPTS] tries
 *    the event is dropped so a permanently-failing payload can't wedge the
 *    chain forever.
 *
 * Malformed payloads (unparseable action or JSON) are dropped immediately with
 * no network call.
 */
@HiltWorker
class TraktScrobbleWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val traktRepository: TraktRepository,
    private val scrobbleEventDao: TraktScrobbleEventDao,
    private val gson: Gson,
    private val traktLog: TraktEventLogger,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val events: List<TraktScrobbleEvent> = scrobbleEventDao.getAll()
        if (events.isEmpty()) return@withContext Result.success()
        traktLog.info(TAG, "Worker started: draining ${events.size} queued events")

        var needsRetry = false
        var sessionGone = false

        for (event in events) {
            // Session already determined dead in this batch: discard the rest
            // without making further calls.
            if (sessionGone) {
                scrobbleEventDao.deleteById(event.id)
                continue
            }

            // Checked before the call, and only a Transient result increments the count, so an
            // event is sent at most MAX_ATTEMPTS times: one reaching 10 after its tenth failure is
            // dropped on the next run without a call.
            if (event.attemptCount >= MAX_ATTEMPTS) {
                traktLog.warn(TAG, "Dropping event ${event.id} after $MAX_ATTEMPTS attempts")
                scrobbleEventDao.deleteById(event.id)
                continue
            }

            // Stored action names are matched case-insensitively. An unknown name makes valueOf
            // throw, which runCatching turns into null.
            val action = runCatching { TraktScrobbleAction.valueOf(event.action.uppercase()) }.getOrNull()
            // A parse failure becomes null, and so does a null result from Gson. Both drop the
            // event below.
            val request = runCatching {
                gson.fromJson(event.payloadJson, TraktScrobbleRequest::class.java)
            }.getOrNull()
            if (action == null || request == null) {
                traktLog.warn(TAG, "Dropping malformed event ${event.id}")
                scrobbleEventDao.deleteById(event.id)
                continue
            }

            when (val result = traktRepository.scrobble(action, request)) {
                TraktCallResult.Success -> {
                    traktLog.info(TAG, "Queued $action event ${event.id} delivered")
                    scrobbleEventDao.deleteById(event.id)
                }
                TraktCallResult.Unauthorized, TraktCallResult.NotConnected -> {
                    traktLog.warn(TAG, "Queued $action event ${event.id}: session gone (${result}) — dropping rest of queue")
                    scrobbleEventDao.deleteById(event.id)
                    // Rows already processed keep their outcome. Only the events after this one
                    // are discarded.
                    sessionGone = true
                }
                is TraktCallResult.ClientError -> {
                    traktLog.warn(TAG, "Queued $action event ${event.id} dropped: HTTP ${result.code}")
                    scrobbleEventDao.deleteById(event.id)
                }
                TraktCallResult.Transient -> {
                    // Shows the count after the increment below.
                    traktLog.info(TAG, "Queued $action event ${event.id} transient — will retry (attempt ${event.attemptCount + 1})")
                    scrobbleEventDao.incrementAttempt(event.id)
                    needsRetry = true
                }
            }
        }

        // A single retry covers the whole batch. Delivered and dropped rows are already deleted,
        // so the next run re-reads only the rows kept by Transient results. A Transient result
        // earlier in the batch still yields retry even if the session was lost later.
        if (needsRetry) Result.retry() else Result.success()
    }
}

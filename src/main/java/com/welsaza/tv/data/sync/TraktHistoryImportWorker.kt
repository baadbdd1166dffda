package com.welsaza.tv.data.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.welsaza.tv.data.db.dao.MediaFileDao
import com.welsaza.tv.data.db.dao.MediaItemDao
import com.welsaza.tv.data.db.dao.MediaMetadataV2Dao
import com.welsaza.tv.data.db.dao.MediaUserStateDao
import com.welsaza.tv.data.db.entities.MediaItemType
import com.welsaza.tv.data.db.entities.MediaUserState
import com.welsaza.tv.data.repository.UserPreferencesRepository
import com.welsaza.tv.source.trakt.TraktEventLogger
import com.welsaza.tv.source.trakt.TraktRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "TraktImportWorker"

/** Build the Data payload for a one-off import request. */
internal fun traktHistoryImportData(userId: String): Data =
    Data.Builder().putString(TRAKT_HISTORY_USER_ID_KEY, userId).build()

/** Stable unique-work name for the periodic pull. */
internal const val TRAKT_HISTORY_PERIODIC_WORK_NAME = "trakt-history-periodic"

/** Cancel any active periodic pull. */
internal fun cancelTraktPeriodicHistorySync(workManager: WorkManager) {
    // Cancelling by the unique name stops the periodic pull whichever request enqueued it. If
    // nothing is queued under that name, the call has no effect.
    workManager.cancelUniqueWork(TRAKT_HISTORY_PERIODIC_WORK_NAME)
}

/**
 * Enqueue the periodic pull for this user. An already-scheduled pull keeps its timing and takes
 * the new user id.
 */
internal fun scheduleTraktPeriodicHistorySync(workManager: WorkManager, userId: String) {
    val request = PeriodicWorkRequestBuilder<TraktHistoryImportWorker>(6, TimeUnit.HOURS)
        .setInputData(traktHistoryImportData(userId))
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    workManager.enqueueUniquePeriodicWork(
        TRAKT_HISTORY_PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request
    )
}

/**
 * traktHistoryImportData stores the user id under this key. Anything reading that input must use
 * the same key or it gets no user id.
 */
internal const val TRAKT_HISTORY_USER_ID_KEY = "user_id"

/**
 * Periodic background Trakt watched-history import.
 *
 * Imports Trakt's watched movies and shows as completed, and Trakt's playback
 * (in-progress) entries as resume positions, so the Continue Watching shelf
 * reflects partially-watched titles from other devices — see upsertPosition.
 *
 * ## Design: import rules
 *
 *   - Every watched movie/episode that exists locally is marked completed.
 *   - Partial progress (Trakt playback entry, progress strictly between 0
 *     and 100) only ever writes a position, never flips is_completed.
 *   - Never regress a local completion, and never overwrite a more recent
 *     locally-recorded play (see localStateWins).
 *   - Only insert `media_user_state` rows for items that already exist in
 *     the local library (by tmdb_id). Items the user hasn't scanned yet are
 *     skipped — there's no user_state row without a media_item.
 */
@HiltWorker
class TraktHistoryImportWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val traktRepository: TraktRepository,
    private val mediaItemDao: MediaItemDao,
    private val mediaFileDao: MediaFileDao,
    private val mediaMetadataV2Dao: MediaMetadataV2Dao,
    private val mediaUserStateDao: MediaUserStateDao,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val traktLog: TraktEventLogger
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Runs all DAO and network calls on the IO dispatcher.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Without a user id, retrying can't help, so the work fails outright.
        val userId = inputData.getString("user_id")
            ?: return@withContext Result.failure()
        traktLog.info(TAG, "Periodic history import started for user=$userId")

        // A null watched list fails the whole run with a retry before anything is written, so a
        // partial import never happens for these lists.
        val movies = traktRepository.getWatchedMovies()
            ?: return@withContext Result.retry().also {
                traktLog.warn(TAG, "Periodic import aborted: getWatchedMovies returned null — RETRY")
            }
        val shows = traktRepository.getWatchedShows()
            ?: return@withContext Result.retry().also {
                traktLog.warn(TAG, "Periodic import aborted: getWatchedShows returned null — RETRY")
            }

        var importedMovies = 0
        for (m in movies) {
            // Entries without a TMDB id can't be matched locally and are skipped.
            val tmdbId = m.movie.ids.tmdb ?: continue
            val item = mediaItemDao.findMovieIdByTmdbId(tmdbId) ?: continue
            markCompleted(userId, item, m.lastWatchedAt)
            importedMovies++
        }

        var importedEpisodes = 0
        for (s in shows) {
            val tmdbId = s.show.ids.tmdb ?: continue
            val showId = mediaItemDao.findShowIdByTmdbId(tmdbId) ?: continue
            for (seasonInfo in s.seasons) {
                for (episodeInfo in seasonInfo.episodes) {
                    // Episodes match by season and episode number under the local show. Unscanned
                    // episodes are skipped.
                    val item = mediaItemDao.findExistingItem(
                        MediaItemType.EPISODE, showId,
                        seasonInfo.number, episodeInfo.number
                    ) ?: continue
                    markCompleted(userId, item.id, episodeInfo.lastWatchedAt)
                    importedEpisodes++
                }
            }
        }

        // Import Trakt's in-progress (partially-watched) playback entries too.
        // A missing list is treated as empty rather than a reason to retry.
        // Matching rules are in upsertPosition: a locally-completed row or a
        // more recent local play is never overwritten, and only positions
        // strictly between 0 and 100 percent are written.
        val playbackMovies = traktRepository.getPlaybackMovies() ?: emptyList()
        val playbackEpisodes = traktRepository.getPlaybackEpisodes() ?: emptyList()

        var importedPlaybackMovies = 0
        for (p in playbackMovies) {
            val tmdbId = p.movie.ids.tmdb ?: continue
            val item = mediaItemDao.findMovieIdByTmdbId(tmdbId) ?: continue
            // Counts only entries that actually wrote a row, not every matched item.
            if (upsertPosition(userId, item, p.progress, p.pausedAt)) importedPlaybackMovies++
        }

        var importedPlaybackEpisodes = 0
        for (p in playbackEpisodes) {
            val tmdbId = p.show.ids.tmdb ?: continue
            val showId = mediaItemDao.findShowIdByTmdbId(tmdbId) ?: continue
            val item = mediaItemDao.findExistingItem(
                MediaItemType.EPISODE, showId, p.episode.season, p.episode.number
            ) ?: continue
            if (upsertPosition(userId, item.id, p.progress, p.pausedAt)) importedPlaybackEpisodes++
        }

        traktLog.info(TAG, "Periodic import complete: $importedMovies movies + $importedEpisodes episodes watched; $importedPlaybackMovies + $importedPlaybackEpisodes in-progress matched")
        // Recorded on every run that reaches here, even when nothing matched.
        userPreferencesRepository.setTraktHistoryImportedAt(System.currentTimeMillis())
        Result.success()
    }

    /**
     * Parse an ISO-8601 timestamp (Trakt's format, e.g. "2024-01-15T10:30:00.000Z")
     * to epoch millis. Null/unparseable input yields null so the caller falls
     * back to the existing row's lastPlayedAt.
     */
    private fun parseIso(value: String?): Long? =
        value?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

    /**
     * Marks one item completed, keeping the existing row's other fields and
     * bumping the play count to at least 1.
     */
    private suspend fun markCompleted(userId: String, mediaItemId: Long, watchedAt: String?) {
        val existing = mediaUserStateDao.getByUserAndItem(userId, mediaItemId)
        val traktMs = parseIso(watchedAt)
        // A completion is skipped whenever a local lastPlayedAt exists and Trakt's time is missing
        // or not newer. For example, local 1000 and Trakt 1000 keeps the local row.
        if (localStateWins(existing?.lastPlayedAt, traktMs)) return
        // Past the guard, a null traktMs implies the local lastPlayedAt is also null, so this
        // falls back to null, not to a stored time.
        val completedAt = traktMs ?: existing?.lastPlayedAt
        val base = existing ?: MediaUserState(userId = userId, mediaItemId = mediaItemId)
        // Completion clears any resume position. An existing play count is kept rather than
        // incremented, and a new row starts at 1.
        mediaUserStateDao.insert(
            base.copy(
                updatedAt = System.currentTimeMillis(),
                resumePositionMs = null,
                lastPlayedAt = completedAt,
                playCount = (existing?.playCount ?: 0).coerceAtLeast(1),
                isCompleted = true
            )
        )
    }

    /**
     * Imports one Trakt playback (in-progress) entry into media_user_state.
     * Returns true if a row was written, false if skipped (already completed
     * locally, locally-newer position, or no durationMs source to convert
     * [progressPercent] into milliseconds with — see resolveDurationMs).
     */
    private suspend fun upsertPosition(
        userId: String,
        mediaItemId: Long,
        progressPercent: Double,
        pausedAt: String?
    ): Boolean {
        // Only partial progress — 0 is a no-op (no position worth recording) and
        // 100 is left to the watched import, which sets is_completed.
        if (progressPercent <= 0.0 || progressPercent >= 100.0) return false
        val existing = mediaUserStateDao.getByUserAndItem(userId, mediaItemId)
        // A locally completed row never receives a position, whatever the timestamps say.
        if (existing?.isCompleted == true) return false
        val pausedMs = parseIso(pausedAt)
        // Same last-write-wins rule as completions, compared against Trakt's pausedAt.
        if (localStateWins(existing?.lastPlayedAt, pausedMs)) return false
        val durationMs = resolveDurationMs(mediaItemId, existing?.durationMs) ?: return false
        // Percent to milliseconds, e.g. 5,400,000 ms at 42.5% gives 2,295,000 ms.
        val positionMs = (durationMs * progressPercent / 100.0).toLong().coerceAtLeast(0)
        // Skip positions under 30 s so a barely-started play doesn't clutter
        // Continue Watching.
        if (positionMs < 30_000L) return false
        val base = existing ?: MediaUserState(userId = userId, mediaItemId = mediaItemId)
        // isCompleted is left as the base row has it. Storing durationMs lets later imports use it
        // as the first duration source.
        mediaUserStateDao.insert(
            base.copy(
                updatedAt = System.currentTimeMillis(),
                resumePositionMs = positionMs,
                lastPlayedAt = pausedMs ?: existing?.lastPlayedAt,
                durationMs = durationMs
            )
        )
        return true
    }

    /**
     * Trakt's playback endpoint returns a percentage, not an absolute position,
     * so an absolute position can only be derived against a known duration.
     * Sources, in priority order: the existing local state row's durationMs,
     * the first local file with a positive durationMs, then metadata runtime.
     * Returns null if none exist, in which case the caller skips the entry.
     */
    private suspend fun resolveDurationMs(mediaItemId: Long, existingDurationMs: Long?): Long? {
        // Non-positive stored durations are ignored so a zero doesn't produce a zero position.
        if (existingDurationMs != null && existingDurationMs > 0) return existingDurationMs
        // Files are tried in list order, and the first positive duration is used.
        mediaFileDao.getFilesByItemId(mediaItemId).firstNotNullOfOrNull {
            it.durationMs?.takeIf { d -> d > 0 }
        }?.let { return it }
        // Runtime is whole minutes, e.g. 45 becomes 2,700,000 ms. Zero or negative runtimes yield
        // null.
        return mediaMetadataV2Dao.getById(mediaItemId)?.runtimeMinutes
            ?.takeIf { it > 0 }?.let { it * 60_000L }
    }
}

/**
 * Last-write-wins guard shared by completion and resume-position imports:
 * only accept a Trakt-sourced play/resume if it's strictly more recent than
 * what's already recorded locally, or if there's no local value at all to
 * compare against. `trakt <= local` (not `<`) so a same-instant Trakt import
 * doesn't clobber a local row.
 */
internal fun localStateWins(localLastPlayedAt: Long?, traktLastPlayedAt: Long?): Boolean =
    localLastPlayedAt != null &&
        (traktLastPlayedAt == null || traktLastPlayedAt <= localLastPlayedAt)

package com.welsaza.tv.data.sync

import androidx.work.Data
import androidx.work.WorkManager

private const val TAG = "TraktImportWorker"

/**
 * Pure predicate: does the local play-state signal "win" the last-played-at race?
 *
 * Returns true (i.e. preserve the local timestamp, skip the Trakt write) when
 * local is non-null and strictly later than `traktAtMs - LOCAL_PRECEDENCE_GRACE_MS`.
 * Monotone: shifting `traktAtMs` up makes more rows trakt-wins.
 */
internal fun localStateWins(localLastPlayedAt: Long?, traktAtMs: Long?): Boolean =
    localLastPlayedAt != null &&
        traktAtMs != null &&
        localLastPlayedAt > traktAtMs - LOCAL_PRECEDENCE_GRACE_MS

/** Slack window for the local-precedence rule. */
internal const val LOCAL_PRECEDENCE_GRACE_MS = 5 * 60 * 1000L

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

/** Periodic scheduling is currently a no-op. */
internal fun scheduleTraktPeriodicHistorySync(workManager: WorkManager, userId: String) {
}

/**
 * traktHistoryImportData stores the user id under this key. Anything reading that input must use
 * the same key or it gets no user id.
 */
internal const val TRAKT_HISTORY_USER_ID_KEY = "user_id"

/*
 * Tracks metadata sync progress and refreshes stored media metadata in a singleton repository.
 * refreshMetadataForItems runs on the IO dispatcher and first reports FETCHING_METADATA with
 * nothing processed. It then calls getOrFetchMetadata for each item in order, treating every item
 * as a series. A failed item is logged and skipped, so the loop goes on and the returned count
 * covers successes only.
 */
package com.welsaza.tv.data

import android.util.Log

import com.welsaza.tv.data.db.ImdbMetadataDao
import com.welsaza.tv.data.db.MediaMetadataDao
import com.welsaza.tv.data.db.MediaMetadataEntity

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

private const val TAG = "TmdbRepository"
private const val TMDB_IMAGE_BASE_URL = "https://image.tmdb.org/t/p/"
private const val STALE_THRESHOLD_MS = 30L * 24 * 60 * 60 * 1000 // 30 days
private const val POSTER_SIZE = "w500"
private const val BACKDROP_SIZE = "original"
private const val LOGO_SIZE = "w500"
private const val STILL_SIZE = "original"
private const val DEFAULT_TMDB_LANGUAGE = "en-US"

data class SyncProgress(
    val totalItems: Int,
    val processedItems: Int = 0,
    val status: SyncStatus,
    val lastFetchedTitle: String? = null,
    val posterPath: String? = null
) {
    /**
     * A fraction from 0 to 1, not a percentage: 3 of 12 gives 0.25, and a zero total gives 0
     * instead of dividing by zero.
     */
    val progressPercent: Float
        get() = if (totalItems > 0) processedItems.toFloat() / totalItems else 0f

    val isComplete: Boolean
        get() = status == SyncStatus.COMPLETE

    enum class SyncStatus {
        SCANNING,
        FETCHING_METADATA,
        COMPLETE,
        ERROR
    }
}

@Singleton
class TmdbRepository @Inject constructor(
    private val settingsDataStore: SettingsDataStore,
    private val imdbApiClient: ImdbApiClient,
    private val tmdbApiClient: TmdbApiClient,
    private val realDebridApiClient: RealDebridApiClient,
    private val mediaMetadataDao: MediaMetadataDao,
    private val okHttpClient: OkHttpClient,
    private val imdbMetadataDao: ImdbMetadataDao
) {
    internal suspend fun refreshMetadataForItems(
        items: List<MediaMetadataEntity>,
        onProgress: suspend (SyncProgress) -> Unit
    ): Int = withContext(Dispatchers.IO) {
        val totalItems = items.size
        var refreshedCount = 0
        onProgress(SyncProgress(totalItems = totalItems, status = SyncProgress.SyncStatus.FETCHING_METADATA))
        Log.i(TAG, "Found $totalItems items in the database to refresh.")

        items.forEachIndexed { index, item ->
            try {
                // A missing title falls back to the filename.
                getOrFetchMetadata(item.pathLower, item.title ?: item.filename, item.releaseYear, isSeries = true)
                refreshedCount++
                onProgress(SyncProgress(totalItems, index + 1, SyncProgress.SyncStatus.FETCHING_METADATA))
            } catch (e: Exception) {
                Log.e(TAG, "Failed to refresh metadata for item: ${item.pathLower}", e)
            }
        }
        Log.i(TAG, "Completed full library metadata refresh.")
        refreshedCount
    }
}

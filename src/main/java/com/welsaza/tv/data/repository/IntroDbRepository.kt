/*
 * Fetches the intro, recap and outro segments of one episode from IntroDbApi on the IO dispatcher
 * and remembers each result per IMDb ID, season and episode. The singleton keeps one in-memory map
 * for as long as it lives, and nothing here clears it. So every outcome, including "none found"
 * and a failed fetch, is served from memory on later calls. Every map access synchronizes on the
 * map itself.
 */
package com.welsaza.tv.data.repository

import android.util.Log
import com.welsaza.tv.data.model.EpisodeSegments
import com.welsaza.tv.data.model.toDomain
import com.welsaza.tv.network.IntroDbApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "IntroDbRepository"

@Singleton
class IntroDbRepository @Inject constructor(
    private val api: IntroDbApi
) {
    /**
     * A null value means a lookup was already made and yielded nothing, so containsKey, not a null
     * check, tells it apart from a missing entry.
     */
    private val cache = HashMap<Triple<String, Int, Int>, EpisodeSegments?>()

    suspend fun getSegments(imdbId: String, season: Int, episode: Int): EpisodeSegments? =
        withContext(Dispatchers.IO) {
            val key = Triple(imdbId, season, episode)

            // Return cached result (may be null = no segments found)
            if (synchronized(cache) { cache.containsKey(key) }) {
                Log.d(TAG, "Cache hit for $imdbId S${season}E$episode")
                return@withContext synchronized(cache) { cache[key] }
            }

            try {
                val response = api.getSegments(imdbId, season, episode)
                val segments = response.toDomain()
                synchronized(cache) { cache[key] = segments }

                if (segments != null) {
                    Log.d(TAG, "Segments found for $imdbId S${season}E$episode: " +
                            "intro=${segments.intro != null}, recap=${segments.recap != null}, outro=${segments.outro != null}")
                } else {
                    Log.d(TAG, "No segments for $imdbId S${season}E$episode")
                }

                segments
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops instead of caching null for an
                // aborted call.
                if (e is CancellationException) throw e
                // Cache the failure as a null result
                Log.w(TAG, "Failed to fetch segments for $imdbId S${season}E$episode: ${e.message}")
                // Once cached, later calls for this episode return null without calling the API.
                synchronized(cache) { cache[key] = null }
                null
            }
        }
}
